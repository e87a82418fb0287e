/*
 * Picks ad slot sizes in dp from the screen width and builds per-slot request parameter maps.
 * AdConfigManager.getInstance lazily creates one manager, and its constructor fetches the shared
 * AdConfig. AdConfig measures the display once, when it is first created, and overwrites its four
 * Point fields. getAdSize then maps an ad type name to one of those Points. Callers get the shared
 * objects themselves, so changing a returned Point changes it for every later caller.
 */
package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdConfigManager {

  /**
   * Set on the first getInstance call; later calls return it and ignore their Context.
   */
  public static AdConfigManager instance;
  public AdConfig adConfig;

  public static final List<Integer> adWidths = Arrays.asList(300, 900);
  public static int adWidthThreshold = 900;

    /**
     * Goes through AdConfig.getInstance, so the display is measured only when the first config is
     * built.
     */
    public AdConfigManager(Context appContext) {
    adConfig = AdConfig.getInstance(appContext);
    AdParams adParams =  new AdParams();
    List<String> ads = new ArrayList<>();

    }


    /**
     * Holds the slot sizes as mutable Points. The initial values are fallbacks that
     * applyDisplayMetrics replaces only when the screen is wide enough.
     */
    public static class AdConfig {
        public Point showcaseSize = new Point(320, 86);
        public Point bannerSize = new Point(320, 50);
        public Point idleSize = new Point(320, 480);
        public Point companionSize = new Point(300, 250);
        public static AdConfig instance;

        /**
         * Sizes are adjusted before logging, so the logged toString shows the measured values.
         */
        public AdConfig(Context appContext) {
            applyDisplayMetrics(appContext);
            DebugLog.logInfo("TuneboxAdConfig", "Ad size " + toString());
        }

        /**
         * Returns the cached config; a context passed after the first call is not used.
         */
        public static AdConfig getInstance(Context context) {
            if (null == instance) {
                instance = new AdConfig(context);
            }

            return instance;
        }

        public final void applyDisplayMetrics(Context context) {
            DisplayMetrics displayMetrics =
                    context.getResources().getDisplayMetrics();
            // Pixels divided by density gives dp, truncated by the int cast; e.g. 1080 px at
            // density 3.0 gives 360 dp.
            int deviceWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            int deviceHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);

            DebugLog.logDebug("DisplayMetrix", "Device Width is: " + Integer.toString(deviceWidth) + " dp");

            // Takes the largest showcase width that is not above the device width; e.g. 400 dp
            // gives 375. Below 360 dp the 320 default stays, and the height of 86 is never
            // changed.
            if (deviceWidth >= 768) {
                showcaseSize.x = 768;
            } else if (deviceWidth >= 508) {
                showcaseSize.x = 508;
            } else if (deviceWidth >= 414) {
                showcaseSize.x = 414;
            } else if (deviceWidth >= 375) {
                showcaseSize.x = 375;
            } else if (deviceWidth >= 360) {
                showcaseSize.x = 360;
            }

            // Banner width and height change together; e.g. 500 dp gives 468x60. Below 375 dp the
            // 320x50 default stays.
            if (deviceWidth >= 768) {
                bannerSize.x = 768;
                bannerSize.y = 90;
            } else if (deviceWidth >= 468) {
                bannerSize.x = 468;
                bannerSize.y = 60;
            } else if (deviceWidth >= 414) {
                bannerSize.x = 414;
                bannerSize.y = 50;
            } else if (deviceWidth >= 375) {
                bannerSize.x = 375;
                bannerSize.y = 50;
            }

            // Only screens of 760 dp or more get the 760x1024 idle size; narrower screens keep
            // 320x480.
            if (deviceWidth >= 760 || deviceWidth >= 760) {
                idleSize.x = 760;
                idleSize.y = 1024;
            }

            new Point(deviceWidth, 86);
            new Point(deviceWidth, deviceHeight);
            new Point(deviceWidth, 50);
            new Point(300, 250);
        }

        @Override public String toString() {
            return "TuneboxAdConfig: {" +
                    "showcaseSize=" + showcaseSize + ", " +
                    "bannerSize=" + bannerSize + ", " +
                    "idleSize=" + idleSize + ", " +
                    "audoCompanionSize=" + companionSize +
                    '}';
        }
    }

    /**
     * Every slot map starts from createDefaultParams, so each carries the same env entry plus its
     * own pos value.
     */
    public static class AdParams {
        public HashMap<String, Object> spotParams = createDefaultParams();
        public HashMap<String, Object> idleParams = createDefaultParams();
        public HashMap<String, Object> bannerParams = createDefaultParams();
        public HashMap<String, Object> companionParams = createDefaultParams();
        public HashMap<String, Object> richMediaParams = createDefaultParams();
        public HashMap<String, Object> videoParams = createDefaultParams();
        public HashMap<String, Object> nativeParams = createDefaultParams();

        public AdParams() {
            spotParams.put("pos", "spot");
            idleParams.put("pos", "idle");
            bannerParams.put("pos", "banner");
            // The companion slot uses the same pos value as rich media.
            companionParams.put("pos", "richmedia");
            richMediaParams.put("pos", "richmedia");
            videoParams.put("pos", "video");
            nativeParams.put("pos", "native");
        }

        public final HashMap<String, Object> createDefaultParams() {
            return MapUtils.singletonMap("env", "mobile-prod");
        }
    }

    /**
     * Matches type names exactly, with case. A null adType throws NullPointerException from the
     * string switch. Unknown names get a new 1x1 Point that is not shared.
     */
    public Point getAdSize(String adType) {
        switch (adType) {
            case "COMPANION":
                return adConfig.companionSize;

            case "SPOTLIGHT":
                return adConfig.showcaseSize;

            case "BANNER":
                return adConfig.bannerSize;

            case "IDLE":
                return adConfig.idleSize;

            default : return new Point(1, 1);
        }
    }

    /**
     * Builds the manager only on the first call; later calls return that same instance.
     */
    public static AdConfigManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdConfigManager(context);
        }

        return instance;
    }

}
