package app.ui;

/**
 * Passes the ad player's start, end and error on to the ad callback registered with
 * VastAdManager; a failed ad ends the ad break like a finished one, so the song resumes.
 */
public class AdEventHandler {

    public void onAdStarted() {
        AudioAdManager.AdCallback callback = getCallback();
        if (callback != null) {
            callback.mediaAdStarted();
        }
    }

    public void onAdEnded() {
        AudioAdManager.AdCallback callback = getCallback();
        if (callback != null) {
            callback.mediaAdFinished();
        }
    }

    public void onAdError() {
        DebugLog.logInfo("jiosaavnsdkads", "ad playback failed");
        onAdEnded();
    }

    public final AudioAdManager.AdCallback getCallback() {
        VastAdManager manager = VastAdManager.getInstance();
        return manager == null ? null : (AudioAdManager.AdCallback) manager.callback;
    }
}
