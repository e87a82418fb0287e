package app.ui;

// starts a StringBuilder with the given text
public final class StringBuilderUtil {
    /**
     * Same as new StringBuilder(initial), so a null argument appends "null".
     */
    public static StringBuilder create(String initial) {
        return new StringBuilder().append(initial);
    }
}
