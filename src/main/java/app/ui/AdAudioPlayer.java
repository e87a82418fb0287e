/*
 * Plays an audio ad through one ExoPlayerManager, or, when the URL is blank or the threshold check
 * fails, removes the ad screen and resumes the regular queue. getInstance builds the single
 * instance lazily from AdManager.applicationContext, so that context must be set before the first
 * call. play flags the ad, notifies the ad callback and the player controller, shows
 * AudioAdFragment, logs a begin event, takes audio focus and wake locks, then prepares the stream
 * asynchronously. pause and resume set the inherited state (5 paused, 1 playing), broadcast a
 * play/pause change, tell the callback and send tracking events.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.HashMap;
import app.deeplink.JioSaavnSdk;

public class AdAudioPlayer extends StateHolder {

    /**
     * Created on first getInstance call; public, so other code can read or replace it.
     */
    public static AdAudioPlayer instance;
    public ExoPlayerManager exoPlayer;
    /**
     * Shared flag other code can read; this class writes it only through setAdPlaying.
     */
    public static boolean adPlaying;


    /**
     * Returns the value it stores, so a call can sit inside an expression.
     */
    public static boolean setAdPlaying(boolean state){
        adPlaying  = state;
        return state;
    }
    /**
     * Has no overrides of its own; initPlayer registers it on exoPlayer and points its player
     * field back here.
     */
    public AdStateHolder listener = new AdStateHolder() {

    };

    public void play(String songUrl){
        // Stored before the blank check, so a blank URL is recorded too.
        AdManager.message = songUrl;
        if (StringUtils2.isNotBlank(songUrl)) {
            long currentTimeInMillis = AudioAdManager.startTime;
            DaastAdModel model = AdManager.adEvents;


            // The ad plays only when AudioAdManager.startTime is at least model.config.maxAds; for
            // example, 3 against 2 plays, while 1 against 2 goes to the fallback below.
            if (currentTimeInMillis >= model.config.maxAds) {
                model.linearAdModel.flagged = true;
                // The VastAdManager callback must be set and be an AdCallback here, or this line
                // throws.
                AudioAdManager.AdCallback callback = (AudioAdManager.AdCallback) VastAdManager.getInstance().callback;
                callback.mediaAdStarted();
                AppPlayerController.getInstance().notifyStateChanged(true);
                MiniPlayer.getInstance().updateSong(PlayerQueue.getInstance().getCurrentSong());
                AudioAdFragment.show(SaavnActivity.getActiveActivity(), 1);

                setAdPlaying(true);
                // Ad identifiers are added only when adUnitId is not blank, mapped from adUnitId,
                // adSize and targeting in that order.
                HashMap<String, String> hashMap =
                        MapUtils2.of(
                                "sdk", "gma",
                                "type", "audio");

                if (StringUtils2.isNotBlank(AdManager.adUnitId)) {
                    hashMap.put("orderId", AdManager.adUnitId);
                    hashMap.put("lineItemId", AdManager.adSize);
                    hashMap.put("creativeId", AdManager.targeting);
                }
                AdsTracker.sendEvent(JioSaavnSdk.nonUiAppContext, "androidsdk:media_ad_begin;", hashMap);
                Context context = AdManager.applicationContext;
                // The focus handler is created once from the application context and reused later.
                if (AudioFocusHandler.instance == null) {
                    AudioFocusHandler.instance = new AudioFocusHandler(context);
                }
                AudioFocusHandler.instance.requestFocus();
                WakeLockHelper.acquireLocks(context);
                // Reset comes first so the previous source is cleared before the new URL is set;
                // prepareAsync returns before preparation ends.
                this.exoPlayer.reset();
                this.exoPlayer.setDataSource(songUrl);
                this.exoPlayer.prepareAsync();
            } else {
                // A failed removal is only logged, so the queue still resumes below.
                try {
                    AudioAdManager.removeAudioAdFragment(SaavnActivity.getActiveActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdAudioPlayer.setAdPlaying(false);
                setAdPlaying(false);
                // launchSource must not be null; "launchPlayer" also sends the user home, and the
                // source is set back to "none" either way.
                if (AudioAdManager.launchSource.equals("launchPlayer") ) {
                    AudioAdManager.launchSource = "none";
                    BackStackHelper.getInstance().showHomeFragment();
                }
                AudioAdManager.launchSource = "none";
                AppPlayerController.getInstance().playCurrent(false);
            }


        } else {
            // A blank URL takes the same fallback as a failed threshold check: remove the ad
            // screen, clear the flag, resume the queue.
            try {
                AudioAdManager.removeAudioAdFragment(SaavnActivity.getActiveActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdAudioPlayer.setAdPlaying(false);
            setAdPlaying(false);
            if (AudioAdManager.launchSource.equals("launchPlayer") ) {
                AudioAdManager.launchSource = "none";
                BackStackHelper.getInstance().showHomeFragment();
            }
            AudioAdManager.launchSource = "none";
            AppPlayerController.getInstance().playCurrent(false);
        }

    }



    /**
     * Each call replaces exoPlayer with a new manager and wires the listener both ways.
     */
    public final void initPlayer(Context context) {
        exoPlayer = new ExoPlayerManager(context);
        exoPlayer.setListener1(listener);
        listener.player = this;
    }

    public AdAudioPlayer(Context context) {
        initPlayer(context);
    }

    /**
     * The first call builds the instance from AdManager.applicationContext; later calls return the
     * same object.
     */
    public static AdAudioPlayer getInstance() {
        if (instance == null)
            instance = new AdAudioPlayer(AdManager.applicationContext);
        return instance;
    }

    /**
     * Wake locks are released first; the player pauses only if it is playing, yet the broadcast,
     * state 5 and the tracking event happen regardless, and the result is always true.
     */
    public boolean pause() {
        try {
            Context context = AdManager.applicationContext;
            WakeLockHelper.releaseLocks();
            if(this.exoPlayer != null && this.exoPlayer.isPlaying())
            {
                this.exoPlayer.pause();
            }

            Intent intent = new Intent();
            intent.setAction("com.jiosaavnsdk.play_pause_button:state:changed");
            AdManager.applicationContext.sendBroadcast(intent);
            state = 5;

            if (VastAdManager.getInstance().callback != null) {
                ((AudioAdManager.AdCallback)VastAdManager.getInstance().callback).mediaAdPaused();
            }
        } catch ( Exception exception) {
            exception.printStackTrace();
        }
        HashMap<String, String> hashMap =
                MapUtils2.of(
                        "sdk", "gma",
                        "type", "audio");

        if (StringUtils2.isNotBlank(AdManager.adUnitId)) {
            hashMap.put("orderId", AdManager.adUnitId);
            hashMap.put("lineItemId", AdManager.adSize);
            hashMap.put("creativeId", AdManager.targeting);
        }
        AdsTracker.sendEvent(AdManager.applicationContext, "androidsdk:media_ad_pause;", hashMap);

        return true;
    }

    /**
     * play runs outside the try, so an exception from it reaches the caller; later failures are
     * only logged, and the result is always true.
     */
    public boolean resume() {

        if (this.exoPlayer != null) {
            this.exoPlayer.play();
        }

        try {
            Intent intent = new Intent();
            intent.setAction("com.jiosaavnsdk.play_pause_button:state:changed");
            AdManager.applicationContext.sendBroadcast(intent);
            state = 1;

            if (VastAdManager.getInstance().callback != null) {
                ((AudioAdManager.AdCallback)VastAdManager.getInstance().callback).mediaAdResumed();
            }

            HashMap<String, String> hashMap =
                    MapUtils2.of(
                            "sdk", "gma",
                            "type", "audio");

            if (StringUtils2.isNotBlank(AdManager.adUnitId)) {
                hashMap.put("orderId", AdManager.adUnitId);
                hashMap.put("lineItemId", AdManager.adSize);
                hashMap.put("creativeId", AdManager.targeting);
            }
            AdsTracker.sendEvent(AdManager.applicationContext, "androidsdk:media_ad_play;", hashMap);

        } catch ( Exception exception) {
            exception.printStackTrace();
        }


        return true;
    }
}
