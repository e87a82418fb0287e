/*
 * Joins two strings with +, so a null argument shows up as the text null.
 */
package app.ui;

public final class StringConcat {
    public static String concat(String str, String component) {
        return str + component;
    }
}
