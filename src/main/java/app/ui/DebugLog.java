/*
 * Writes tagged messages to standard output only while enabled is true; both methods use the same
 * format.
 */
package app.ui;

public class DebugLog {


    public static void logInfo(String tag, String message) {
        if (enabled) {
            System.out.println("JioSaavn:" + tag + "    " + message);
        }
    }


    public static void logDebug(String tag, String message) {
        if (enabled) {
            System.out.println("JioSaavn:" + tag + "    " + message);
        }
    }

    /**
     * False by default, so nothing prints until it is set.
     */
    public static volatile boolean enabled;

}
