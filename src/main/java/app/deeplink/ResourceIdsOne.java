/*
 * A single fixed integer resource ID constant, held as a compile-time value.
 */
package app.deeplink;

public final class ResourceIdsOne {
    public static final int resourceId = 2130903043;
}
