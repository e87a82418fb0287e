/*
 * Three fixed integer resource ID constants, held as compile-time values here.
 */
package app.deeplink;

public final class ResourceIdsThree {
    public static final int firstResourceId = 2131034115;
    public static final int secondResourceId = 2131034117;
    public static final int thirdResourceId = 2131034118;
}
