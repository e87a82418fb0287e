package app.ui;

/**
 * Appends two strings joined by a character to a {@link StringBuilder}.
 */
public final class StringAppender {
    /**
     * Appends {@code field1}, {@code symbol} and {@code field2} in that order.
     * @param stringBuilder the {@link StringBuilder} to append to
     * @param field1 the first String field.
     * @param symbol the symbol which divides the two strings
     * @param field2 the second String field.
     * @return the same {@link StringBuilder}.
     */
    public static StringBuilder appendParts(final StringBuilder stringBuilder, String field1, char symbol, String field2) {
        // Null arguments are appended as the text "null", as StringBuilder does.
        return stringBuilder.
                append(field1).append(symbol).append(field2);
    }
}
