/*
 * A single fixed integer resource ID constant, held as a compile-time value.
 */
package app.deeplink;

public final class ResourceIdsSix {
    public static final int resourceId = 2131492870;
}
