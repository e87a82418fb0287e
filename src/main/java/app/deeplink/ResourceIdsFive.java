/*
 * Two fixed integer resource ID constants, held as compile-time values.
 */
package app.deeplink;

public final class ResourceIdsFive {
    public static final int firstResourceId = 2131296256;
    public static final int secondResourceId = 2131296258;
}
