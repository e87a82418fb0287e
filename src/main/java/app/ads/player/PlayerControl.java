package app.ads.player;

import java.util.ArrayList;
import java.util.Map;

import callback.AdCallback;
import core.AdPlayerListener;

/**
 * A video ad's player as its renderer and interstitial drive it: ExoVideoView (ExoPlayer) or
 * InstreamVideoView (MediaPlayer), each a View that shows the video.
 */
public interface PlayerControl {
    void setJioVastViewListener(AdPlayerListener listener);

    /** What the player reports a media error with: the ad's error URL, spot, macro values and ids. */
    void setTrackingInfo(String errorUrl, String adSpotId, String advertisingId, String userId,
                         Map<String, String> metaData, Boolean logEnabled, String mediaUrl, AdCallback config,
                         String packageName, String adId);

    /** Loads one video; the player is prepared but doesn't start. */
    void setVideoURI(String url);

    /** Loads a playlist. */
    void setVideoURIs(ArrayList<String> urls);

    /** Brings the playlist up to date with urls, keeping the item now playing. */
    void updatePlaylist(ArrayList<String> urls);

    void start();

    void pause();

    boolean isPlaying();

    int getCurrentPosition();

    /** In milliseconds, -1 until the media is loaded. */
    int getDuration();

    void seekToPosition(long position);

    /** Back to the start of the media. */
    void resetPlayer();

    /** The instream ad is over: the player lets go of its media and references. */
    void onAdComplete();

    /** Stops playing and lets go of the player. */
    void stop();

    void release();

    Integer getVolume();

    void setVolume(float volume);

    int getPlayerState();

    void setObjectNo(int objectNo);

    void setFullScreen(boolean fullScreen);

    // the View the player is
    int getVisibility();

    void setVisibility(int visibility);

    boolean isShown();
}
