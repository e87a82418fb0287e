/*
 * Drives audio ads for the player. The constructor registers an AdCallback with VastAdManager.
 * requestAd assembles targeting parameters and asks that manager to load a VAST ad. showAudioAd
 * puts an AudioAdFragment on screen, or starts SDKActivity to host it. The callback keeps the
 * player in step with the ad: requestAd and mediaAdStarted raise the shared shuffleEnabled flag
 * (requestAd also raises AdAudioPlayer.adPlaying), and mediaAdFinished clears both, removes the ad
 * fragment and calls resetAdState to resume content. Pause and resume push state to the audio
 * service and the UI. One shared instance comes from getInstance, and launchSource is static state
 * read by resetAdState.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SDKActivity;
import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.player.SaavnAudioService;

import app.deeplink.JioSaavnSdk;

import java.util.HashMap;
import java.util.Map;

public class AudioAdManager {
    public VastAdManager adHelper;
    public static int defaultInterval = 120;
    public boolean adActive = false;
    public static long startTime;
    public static volatile AudioAdManager instance;
    public boolean isAdsEnabled = true;
    public static int adCounter;
    /**
     * Only the value "launchPlayer" changes what resetAdState does, and that method always sets
     * this back to "none". It is volatile, so a write on one thread is seen by others.
     */
    public static volatile String launchSource = "none";

    /**
     * Returns the UI and player to content after an ad. Example: with launchSource "launchPlayer",
     * the home fragment is shown first. With any other value, only the reset and
     * playCurrent(false) run.
     */
    public static void resetAdState() {
        if (launchSource.equals("launchPlayer")) {
            launchSource = "none";
            BackStackHelper.getInstance().showHomeFragment();
        }

        // The reset is repeated outside the branch so every path leaves launchSource at "none"
        // before playback restarts.
        launchSource = "none";
        AppPlayerController.getInstance().playCurrent(false);
    }

    /**
     * Pops the back stack only when all of these hold: the app is in the foreground, the
     * back-stack helper holds an activity that passes its flag check, and the given activity's
     * current fragment is an AudioAdFragment. Any exception is printed and swallowed, so callers
     * such as mediaAdFinished carry on.
     */
    public static void removeAudioAdFragment(Activity activity) {
        try {
            if (SaavnUtils.isApplicationForeground() && (BackStackHelper.getInstance().activity != null && !BackStackHelper.getInstance().activity.x)) {
                DebugLog2.info("jiosaavnsdkads", "removing audio ad fragment");
                if ((activity instanceof SaavnActivity) && (SaavnUtils.getCurrentFragment(activity) instanceof AudioAdFragment)) {
                    DebugLog2.info("jiosaavnsdkads", "current frag is Audio Ad fragment");
                    BackStackHelper.getInstance().handleBack(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the shared instance, preferring the app context and falling back to the
     * non-UI app context. Ads are only wired up when the chosen context is an Activity.
     */
    public static AudioAdManager getInstance() {
        if (instance == null) {
            if (JioSaavnSdk.getAppContext() != null) {
                Context context =  JioSaavnSdk.getAppContext();
                instance = new AudioAdManager(context);
            } else { // no context available
                Context context =  JioSaavnSdk.getNonUiAppContext();
                instance = new AudioAdManager(context);
            }
        }
        return instance;
    }

    /**
     * With a non-Activity context the constructor returns before registering the callback, so
     * adHelper stays null. refreshPlayback checks for that, while requestAd's load call then
     * throws into its catch and returns false.
     */
    public AudioAdManager(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        // The callback is registered through init before adHelper is read from getInstance below.
        VastAdManager.init((Activity) context, new AdCallback() {
            @Override
            // callback on ad complete
            public void mediaAdFinished() {
                // Clears the ad message and both ad flags before the fragment is removed, so
                // playCurrent in resetAdState runs with adPlaying already false.
                DebugLog.logInfo("jiosaavnsdkads", "JioSaavnAdSDKCallback: mediaAdFinished()");
                AdManager.message = "";// reset this value
                AppPlayerController.getInstance().shuffleEnabled = false;
                AdAudioPlayer.adPlaying = false;

                // Removal is wrapped on its own so a failure there still lets resetAdState run.
                try {
                    AudioAdManager.removeAudioAdFragment(SaavnActivity.currentActivity);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                resetAdState();
            }

            @Override
            public void mediaAdStarted() {
                DebugLog.logInfo("jiosaavnsdkads", "JioSaavnAdSDKCallback: mediaAdStarted()");
                // Raises the same flag that requestAd sets; mediaAdFinished clears it again.
                AppPlayerController.getInstance().shuffleEnabled = true;
            }

            @Override
            // callback to track events like impression, click
            public void trackAdEvent(HashMap<String, String> hashMap) {
                DebugLog.logInfo("jiosaavnsdkads", "JioSaavnAdSDKCallback: " + "trackAdEvent()" + hashMap.toString());
                // ADID is the advertising_id cookie, or the session start time when that cookie is
                // blank. Example: an empty cookie yields ADID = ApiClient.sessionStartTime. The
                // map is changed in place before it is logged as a history event.
                String cookieValue = UrlBuilder.getCookieValue("advertising_id");
                if (!StringUtils2.isNotBlank(cookieValue)) {
                    cookieValue = ApiClient.sessionStartTime;
                }
                hashMap.put("ADID", cookieValue);
                JioSaavnSdk.getNonUiAppContext();
                StatsTracker.logHistoryEvent(hashMap);
            }

            @Override
            public void mediaAdPaused() {
                DebugLog.logInfo("jiosaavnsdkads", "JioSaavnAdSDKCallback: mediaAdPaused()");
                // Tells the audio service, through the player controller, that playback stopped
                // and that it is an ad. It then updates the controller's state, the ad fragment's
                // playback state and the mini player icon. mediaAdResumed mirrors this with true
                // and state 1.
                Intent intent = new Intent();
                intent.setAction(PlayerActions.notifyUpdateAction);
                intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
                intent.putExtra("is_playing", false);
                intent.putExtra("is_advertisement", true);
                AppPlayerController.getInstance().dispatchIntent(intent);
                AppPlayerController.getInstance().notifyStateChanged(false);
                AudioAdFragment.setPlaybackState(SaavnActivity.currentActivity, 5);
                MiniPlayer.getInstance().setPlayingIcon(false);
            }

            @Override
            public void mediaAdResumed() {
                DebugLog.logInfo("jiosaavnsdkads", "JioSaavnAdSDKCallback: mediaAdResumed()");
                Intent intent = new Intent();
                intent.setAction(PlayerActions.notifyUpdateAction);
                intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
                intent.putExtra("is_playing", true);
                intent.putExtra("is_advertisement", true);
                AppPlayerController.getInstance().dispatchIntent(intent);
                AppPlayerController.getInstance().notifyStateChanged(true);
                AudioAdFragment.setPlaybackState(SaavnActivity.currentActivity, 1);
                MiniPlayer.getInstance().setPlayingIcon(true);
            }
        });
        adHelper = VastAdManager.getInstance();
    }

    // pass ad params for requesting ads
    public boolean requestAd() {
        try {
            // Resets per-ad state: startTime goes back to zero and AdManager.adEvents gets a fresh
            // DaastAdModel.
            startTime = 0;
            AdManager.adEvents = new DaastAdModel();
            // Flags are raised before the load. The catch below lowers them again if any step
            // throws, so a failed request does not leave them set.
            AppPlayerController.getInstance().shuffleEnabled = true;
            AdAudioPlayer.adPlaying = true;
            // Parameters build up in stages: config params, then ad params using the non-UI
            // context, then fixed pos "vast" and env "sdk-prod", then targeting and custom
            // targeting. The result goes to loadVastAd.
            Map<String, Object> addAdConfigParams = ApiClient.addAdConfigParams(new HashMap<>());
            Map<String, Object> hashMap = ApiClient.addAdParams(JioSaavnSdk.getNonUiAppContext(), addAdConfigParams);
            boolean spotAdsEnabled = AdTargeting.spotAdsEnabled;
            hashMap.put("pos", "vast");
            hashMap.put("env", "sdk-prod");
            Map<String, Object> buildTargeting = AdTargeting.buildTargeting(hashMap);
            Map<String, Object> addCustomTargeting = AdTargeting.addCustomTargeting(buildTargeting);
            adHelper.loadVastAd(addCustomTargeting);
            // True only means loadVastAd returned without throwing, not that an ad is ready; the
            // ad's progress arrives through AdCallback.
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            AppPlayerController.getInstance().shuffleEnabled = false;
            AdAudioPlayer.adPlaying = false;
            return false;
        }
    }

    public void showAudioAd(){
        // canShowAudioAd comes from the current activity's flag when one exists. Otherwise it is
        // true only if the app is in the foreground, the app context is an Activity and the
        // embedding fragment is resumed. Any exception in that branch, such as a null fragment,
        // yields false.
        Activity activity = SaavnActivity.currentActivity;
        boolean canShowAudioAd;
        if(activity != null){
            canShowAudioAd = !((SaavnActivity) activity).x;
        } else {
            try {
                DebugLog2.debug("jiosaavnsdkads", "Utils.isApplicationForeground() : " + app.ui.SaavnUtils.isApplicationForeground());
                if (app.ui.SaavnUtils.isApplicationForeground() && JioSaavnSdk.getAppContext() instanceof Activity) {
                    Fragment f = JioSaavnSdk.getFragment();
                    DebugLog2.debug("jiosaavnsdkads", "fragment.isResumed() : " + f.isResumed());
                    canShowAudioAd = f.isResumed();
                } else {
                    canShowAudioAd = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog2.debug("jiosaavnsdkads", "Exception : " + e.getMessage());
                canShowAudioAd = false;
            }

        }
        if (canShowAudioAd) {
            DebugLog2.debug("jiosaavnsdkads", "canShowAudioAd is true");
            // remove PlayFragment here
            if(SaavnActivity.currentActivity != null) {
                // A PlayFragment on the custom back stack is taken out of both the fragment
                // manager and the helper's entries list, so the two stay in step. Failures are
                // printed and the ad is still shown.
                BackStackHelper backStackHelper = BackStackHelper.getInstance();
                String tag = PlayFragment.class.getSimpleName();
                FragmentHolder fragmentHolder = backStackHelper.findEntryByName(tag);
                if (fragmentHolder != null) {
                    try {
                        androidx.fragment.app.FragmentTransaction transaction = backStackHelper.activity.N().beginTransaction();
                        transaction.remove(fragmentHolder.getFragment());
                        backStackHelper.entries.remove(fragmentHolder);
                        transaction.commit();
                        DebugLog2.debug("CustomBackStackHelper", tag + " fragment is removed ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            SaavnActivity saavnActivity = (SaavnActivity) SaavnActivity.currentActivity;
            Fragment f = BackStackHelper.getInstance().getTopFragment(saavnActivity);
            // If the ad fragment is already on top, only an AD_SHOW broadcast is sent so the
            // existing fragment loads the companion. Otherwise a new fragment is shown. With no
            // current activity, SDKActivity is started with launchSource "audio_ad" to host it.
            if(f instanceof  AudioAdFragment) {
                DebugLog2.info("jiosaavnsdkads", "fragment already launched, just load the companion");
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.jiosaavnsdk.AD_SHOW");
                JioSaavnSdk.getNonUiAppContext().sendBroadcast(broadcastIntent);
            } else {
                if(SaavnActivity.currentActivity != null){
                    DebugLog2.info("jiosaavnsdkads", "just launch the fragment");
                    AudioAdFragment audioAdFragment = new AudioAdFragment();
                    BackStackHelper.getInstance().showFragment(audioAdFragment);
                } else {
                    // launch the SDK activity first
                    try {
                        DebugLog2.info("jiosaavnsdkads", "first launch the SDKActivity then audio fragment");
                        Intent intent2 = new Intent(JioSaavnSdk.getAppContext(), SDKActivity.class);
                        intent2.addFlags(537001984);
                        intent2.putExtra("launchSource", "audio_ad");
                        JioSaavnSdk.getAppContext().startActivity(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Toggles ad playback only while an ad is playing and both the helper and its ad manager
     * exist. A player state of 1 leads to pause; any other state leads to resume.
     */
    public void refreshPlayback(){
        if (adHelper != null && adHelper.adManager != null && AdAudioPlayer.adPlaying) {
            AdAudioPlayer adAudioPlayer = AdAudioPlayer.getInstance();
            boolean audioLoaded = adAudioPlayer.state == 1;
            if (audioLoaded) {
                adAudioPlayer.pause();
            } else {
                adAudioPlayer.resume();
            }
        }
    }

    /**
     * The ad SDK's callback, registered with VastAdManager: ad start, end, pause and resume, and
     * the tracking events.
     */
    public interface AdCallback extends Marker {
        void mediaAdStarted();

        void mediaAdFinished();

        void mediaAdPaused();

        void mediaAdResumed();

        void trackAdEvent(HashMap<String, String> params);
    }
}
