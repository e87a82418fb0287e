/*
 * Joins three strings with plain concatenation, so a null argument appears as the text "null".
 */
package app.ui;

public final class Strings {
    public static String concat(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }
}
