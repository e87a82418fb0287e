/*
 * Holds one mutable static boolean, enabled, which starts as false.
 */
package app.ui;

public class GlobalFlags {

    public static boolean enabled = false;

}
