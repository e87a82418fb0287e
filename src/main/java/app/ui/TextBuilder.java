/*
 * Appends the integer sum, then the text, and returns the builder's content, so 2 and 3 give "5".
 */
package app.ui;

public final class TextBuilder {
    public static String appendSumAndText(int first, int second, StringBuilder stringBuilder, String text) {
        stringBuilder.append(first+second);
        stringBuilder.append(text);
        return stringBuilder.toString();
    }
}
