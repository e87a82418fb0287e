/*
 * Receives ad events, either bare or carrying a VAST error code.
 */
package app.ui;

public interface AdEventTracker {
    void onEvent();

    void onEventWithData(VastErrorCode vastErrorCode);
}
