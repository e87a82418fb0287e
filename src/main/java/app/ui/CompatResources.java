/*
 * Wraps an existing Resources object using its assets, display metrics and configuration. It adds
 * a version-aware color lookup and a theme color table. getThemeColor maps a small integer attr
 * plus a dayTime flag to either a color resource or a fixed parsed color. Any attr not listed is
 * treated as a color resource id.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import com.galsavik.digitalsignageTv.R;

public class CompatResources extends Resources {
    public CompatResources(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    public final int getCompatColor(int color) {
        // API 23 and later use the theme-aware overload with no theme. Older versions use the
        // single-argument getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            return getColor(color, null);
        }
        return getColor(color);
    }

    public int getThemeColor(int attr, boolean dayTime) {
        // Each listed case returns its first color when dayTime is false and its second when true.
        // For example, attr 0 with true gives themeBaseInverse.
        switch (attr) {
            case 0:
                if (!dayTime) {
                    return getCompatColor(R.color.themeBase);
                }
                return getCompatColor(R.color.themeBaseInverse);
            case 1:
                if (!dayTime) {
                    return getCompatColor(R.color.themeAccent);
                }
                return getCompatColor(R.color.themeAccentAlt);
            case 2:
                if (!dayTime) {
                    return getCompatColor(R.color.themeSecondary);
                }
                return getCompatColor(R.color.themeSecondaryAlt);
            case 3:
                if (!dayTime) {
                    return getCompatColor(R.color.themeTertiary);
                }
                return getCompatColor(R.color.themeTertiaryAlt);
            // Case 4 is case 0 with its two colors swapped.
            case 4:
                if (!dayTime) {
                    return getCompatColor(R.color.themeBaseInverse);
                }
                return getCompatColor(R.color.themeBase);
            case 12:
                if (!dayTime) {
                    return Color.parseColor("#B3B3B8");
                }
                return Color.parseColor("#3f424b");
            case 100:
                if (!dayTime) {
                    return getCompatColor(R.color.themeHighlight);
                }
                return getCompatColor(R.color.themeHighlightAlt);
            case 10:
                if (!dayTime) {
                    return Color.parseColor("#2e3138");
                }
                return Color.parseColor("#ffffff");
            case 11:
                if (!dayTime) {
                    return Color.parseColor("#777777");
                }
                return Color.parseColor("#c3c3c6");
            // Cases 20, 21, 22 and 125 return the same pair as case 1.
            case 20:
            case 21:
            case 22:
                if (!dayTime) {
                    return getCompatColor(R.color.themeAccent);
                }
                return getCompatColor(R.color.themeAccentAlt);
            case 125:
                if (!dayTime) {
                    return getCompatColor(R.color.themeAccent);
                }
                return getCompatColor(R.color.themeAccentAlt);
        }
        // Example: passing R.color.themeAccent returns that color. A listed-looking but undefined
        // value such as 5 reaches getColor as an id and throws Resources.NotFoundException.
        return getCompatColor(attr);
    }
}
