/*
 * Global on/off console logger. Each of the five level methods prints the same "MediaApp:" prefix,
 * then the tag, four spaces and the message to standard output, and none prints anything until
 * enabled is set true.
 */
package app.ui;

public class DebugLog2 {
    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    public static volatile boolean enabled = false;

    public static void info(String str, String str2) {
        if (enabled) {
            System.out.println("MediaApp:" + str + "    " + str2);
        }
    }

    public static void warning(String str, String str2) {
        if (enabled) {
            System.out.println("MediaApp:" + str + "    " + str2);
        }
    }

    public static void error(String str, String str2) {
        if (enabled) {
            System.out.println("MediaApp:" + str + "    " + str2);
        }
    }

    public static void debug(String str, String str2) {
        if (enabled) {
            System.out.println("MediaApp:" + str + "    " + str2);
        }
    }

    public static void verbose(String str, String str2) {
        if (enabled) {
            System.out.println("MediaApp:" + str + "    " + str2);
        }
    }
}
