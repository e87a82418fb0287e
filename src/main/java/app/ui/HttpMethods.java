/*
 * Maps 1 to GET and 2 to POST; other codes throw a NullPointerException.
 */
package app.ui;

public final class HttpMethods {

    public static String methodName(int i) {
        if (i != 1) {
            if (i == 2) {
                return "POST";
            }
            throw null;
        } else {
            return "GET";
        }
    }
}
