package app.ui;

/**
 * Starts a {@link StringBuilder} holding the two given strings.
 */
public final class ConcatUtils {

    /**
     * The returned builder is open for more appends.
     */
    public static StringBuilder concat(final String a, final String b) {
        return new StringBuilder()
                .append(a)
                .append(b);
    }
}
