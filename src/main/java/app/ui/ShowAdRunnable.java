package app.ui;

/**
 * Plays the audio ad that is already loaded: its first media file goes to the ad player, which
 * shows the ad screen, or resumes the song when there is no file to play.
 */
public class ShowAdRunnable implements Runnable {
    public final AudioAdManager manager;

    public ShowAdRunnable(AudioAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String url = "";
        AdModel ad = AdManager.adEvents == null ? null : AdManager.adEvents.linearAdModel;
        if (ad != null && ad.mediaFiles != null && !ad.mediaFiles.isEmpty() && ad.mediaFiles.get(0) != null) {
            url = ad.mediaFiles.get(0).url;
        }
        manager.adActive = true;
        AdAudioPlayer.getInstance().play(url);
    }
}
