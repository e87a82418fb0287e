/*
 * Keeps static, process-wide state for in-feed ads: a map from spot sequence number to the ad
 * placed there, a lazily created background handler thread for refresh work, and the time of the
 * last spot rotation reset. addInfeedAd places at most one ad per spot, and only after two
 * AdTargeting gates pass. scheduleRefresh posts one AdRefreshTask onto the background looper, and
 * while refreshTask is non-null it posts nothing more.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import app.deeplink.JioSaavnSdk;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class InfeedAdManager {

    public static volatile AdRefreshHandler refreshHandler;
    /**
     * Keyed by spotSeq; once a spot has an entry, addInfeedAd returns early for it.
     */
    public static Map<Integer, RotatingSlot> infeedAds = new HashMap<Integer, RotatingSlot>();
    public static Runnable refreshTask = null;
    /**
     * Stays -1 until resetSpotRotationTime first stores a wall-clock millisecond timestamp.
     */
    public static long spotRotationTime = -1;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void addInfeedAd(String adunitId, String section, int spotSeq) {
        try {
            // Both gates must pass, showcase ads requested and infeed ads enabled, or nothing is
            // added.
            if (!AdTargeting.showcaseRequested)
                return;
            if (!AdTargeting.isInfeedAdsEnabled()) {
                return;
            }
            // only one infeed ad per spot
            if (infeedAds.containsKey(spotSeq)) {
                return;
            }

            DebugLog2.debug("Infeed", "addInfeedAd:  adding infeed: " + adunitId);
            String sectionLabel = section;
            HashMap<String, Object> targetingParams = new HashMap<>();
            CompanionAdModelDfp dfpAd = new CompanionAdModelDfp(0, 0,
                    adunitId, "showcase", sectionLabel, adunitId);
            DfpTrackingParam dfpParam = new DfpTrackingParam();
            dfpParam.mTargettingParameters = targetingParams;
            dfpAd.dfpParam = dfpParam;
            InfeedAd infeedAd = new InfeedAd("showcase", section, adunitId, dfpAd);
            // The ad is registered before showInfeed, so the spot counts as taken even if showing
            // throws; the catch below swallows that exception.
            infeedAds.put(spotSeq, infeedAd);
            infeedAd.showInfeed(JioSaavnSdk.getNonUiAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean canShowInfeed() {
        // True only when refresh is disabled, D is non-null and its x flag is false.
        return !AdTargeting.refreshEnabled && SaavnActivity.D != null &&
                !((SaavnActivity) SaavnActivity.D).x;
    }

    public static void scheduleRefresh() {
        // The handler thread is started once, at background priority, on the first call; later
        // calls reuse its looper.
        if (refreshHandler == null) {
            HandlerThread handlerThread = new HandlerThread("adRefreshHandler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            refreshHandler = new AdRefreshHandler(handlerThread.getLooper());
        }
        // A non-null refreshTask makes later calls return without posting another task.
        if (refreshTask != null)
            return;
        refreshTask = new AdRefreshTask();
        // With zero delay the task runs as soon as the background looper reaches it.
        refreshHandler.postDelayed(refreshTask, 0L);
    }

    public static void startBackgroundTask(Context applicationContext, String event, HashMap<String, Object> dfpParamsHashMap) {
        // Each call starts a new thread for the event runnable rather than using the refresh
        // looper.
        new Thread(new AdEventRunnable(event, dfpParamsHashMap, applicationContext)).start();
    }

    public static void resetSpotRotationTime() {
        spotRotationTime = Calendar.getInstance().getTimeInMillis();
        DebugLog2.info("idle", "Resetting spotRotationTime");
    }

    // Handler bound to the background looper that runs ad refreshes
    public static final class AdRefreshHandler extends Handler {
        public AdRefreshHandler(Looper looper) {
            super(looper);
        }
    }
}
