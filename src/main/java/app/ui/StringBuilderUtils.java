/*
 * Appends a string resource's text and then the given text to the builder, returning the same
 * builder for chaining.
 */
package app.ui;

public final class StringBuilderUtils {

    public static StringBuilder appendText(int res, StringBuilder builder, String text) {
        builder.append(SaavnUtils.getStringResource(res));
        builder.append(text);
        return builder;
    }
}
