/*
 * Three fixed integer resource ID constants, held as compile-time values here.
 */
package app.deeplink;

public final class ResourceIdsFour {
    public static final int firstResourceId = 2131165266;
    public static final int secondResourceId = 2131165277;
    public static final int thirdResourceId = 2131165278;
}
