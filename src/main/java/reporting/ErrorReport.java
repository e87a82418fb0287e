package reporting;

/**
 * An error the SDK logs to the ad server's error log, and how urgent it is.
 */
public final class ErrorReport {
    private ErrorReport() {
    }

    public enum ErrorPriority {
        LOW, MED, HIGH
    }
}
