/*
 * Appends value to the caller's builder, which keeps it, and logs the whole accumulated text.
 */
package app.ui;

public final class LogBuilder {

    public static void appendAndLog(
            StringBuilder sb,
            String value,
            String logTag
    ) {
        sb.append(value);
        DebugLog2.info(logTag, sb.toString());
    }
}
