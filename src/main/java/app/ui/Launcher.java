/*
 * Dispatches an AnalyticsEvent by wrapping it in a SaavnActionExecutor and calling
 * logMemoryAndDispatch.
 */
package app.ui;

public final class Launcher {

    public static void show(final AnalyticsEvent event) {
        (new SaavnActionExecutor(event)).logMemoryAndDispatch();
    }
}
