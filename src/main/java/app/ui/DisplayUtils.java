/*
 * Static helpers for screen size and unit conversion, plus a lazily built shared CompatResources.
 * getDisplaySize falls back to the non-UI app context when given null. getShowcaseSize snaps the
 * device width in dp down to one of a fixed set of widths. isSmallScreen latches a flag once a
 * cached width of 520 dp or less has been recorded.
 */
package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import app.deeplink.JioSaavnSdk;
import android.app.Activity;

public class DisplayUtils {
    public static CompatResources resourceWrapper;

    public static int cachedWidthDp = -1;
    public static boolean smallScreen = false;

    /**
     * Once smallScreen is true it stays true. While cachedWidthDp is still -1 the answer is false;
     * e.g. a cached 480 sets the flag, and 600 leaves it false.
     */
    public static boolean isSmallScreen() {
        if (!smallScreen && cachedWidthDp != -1 && cachedWidthDp <= 520) {
            smallScreen = true;
        }
        return smallScreen;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; e.g. at 480 dpi, 10 dp gives 30 px, with any
     * fraction truncated.
     */
    public static int dpToPx(int dp, Context c) {
        return (int) (c.getResources().getDisplayMetrics().densityDpi / 160f * dp);
    }

    public static int spToPx(int sp, Context context) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * A screen with text input pans with the keyboard instead of being resized.
     */
    public static void configureWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static Point getDisplaySize(Context c) {
        if (c == null) {
            c = JioSaavnSdk.getNonUiAppContext();
        }
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static int cachedDisplayValue = 0;

    /**
     * The height stays 86. The width stays 320 when the device is narrower than 360 dp or reading
     * the metrics throws; e.g. 393 dp becomes 375.
     */
    public static Point getShowcaseSize(Context ctx) {
        Point size = new Point(320, 86);

        try {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            int dpWidth = (int) (metrics.widthPixels / metrics.density);
            DebugLog2.debug("DisplayMetrix",
                    "Device Width is: " + Integer.toString(dpWidth) + " dp");
            // snap the width down to the nearest supported showcase width
            if (dpWidth >= 768) {
                size.x = 768;
            } else if (dpWidth >= 508) {
                size.x = 508;
            }
            else if (dpWidth >= 414) {
                size.x = 414;
            }
            else if (dpWidth >= 375) {
                size.x = 375;
            }
            else if (dpWidth >= 360) {
                size.x = 360;
            }

            DebugLog2.debug("DisplayMetrix",
                    "Returning Showcase Size as: " + Integer.toString(size.x) + "x" + Integer.toString(size.y) + " dp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Built once from the non-UI app context. If building fails, the exception is printed and the
     * field, possibly still null, is returned.
     */
    public static CompatResources getResourceWrapper() {
        try {
            if (resourceWrapper == null) {
                resourceWrapper = new CompatResources(
                        JioSaavnSdk.getNonUiAppContext().getResources());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceWrapper;
    }
}
