/*
 * Reports whether a string is non-null and not just whitespace.
 */
package app.ui;

public class StringUtils {

    public static boolean isNotEmpty(final String s) {
        return !(s == null || s.equals("") || s.trim().isEmpty());
    }
}
