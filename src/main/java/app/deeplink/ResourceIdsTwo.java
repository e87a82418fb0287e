/*
 * Two fixed integer resource ID constants, held as compile-time values.
 */
package app.deeplink;

public final class ResourceIdsTwo {
    public static final int firstResourceId = 2130968579;
    public static final int secondResourceId = 2130969728;
}
