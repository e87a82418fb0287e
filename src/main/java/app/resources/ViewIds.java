/*
 * Holds two fixed integer layout constants, assigned once when the class loads.
 */
package app.resources;

public final class ViewIds {

    public static final int layoutPrimary;
    public static final int layoutSecondary;

    static {
        layoutPrimary = 2131427962;
        layoutSecondary = 2131429019;
    }

}
