/*
 * Computes pixel widths for section items from the screen width and picks the view wrapper for
 * each section type. Both width methods read the display size and density from the SDK's non-UI
 * context, turn dp margins into pixels and return a list of two entries. createViewHolder builds
 * the wrapper and themes its view when the shared ThemeManager has theming on. One shared instance
 * comes from getInstance, and isSongStyle is a static check that needs no instance.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.deeplink.JioSaavnSdk;

public class ItemSizeCalculator {
    /**
     * Shared instance, created by getInstance on its first call and reused after that; it holds no
     * other state.
     */
    public static ItemSizeCalculator instance;

    // Returns two pixel sizes for the section style, chosen by the style's ordinal.
    public ArrayList<Integer> getItemWidths(SectionItem.SectionType sectionStyle) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        Point displaySize = DisplayUtils.getDisplaySize(JioSaavnSdk.getNonUiAppContext());
        Resources resources = JioSaavnSdk.getNonUiAppContext().getResources();
        int ordinal = sectionStyle.ordinal();
        // TypedValue.applyDimension with unit 1 converts dp to pixels. Ordinals 1 and 4 use a 3dp
        // side gap and every other ordinal uses 20dp; most branches below also add the 24dp value.
        float applyDimension = TypedValue.applyDimension(1, (ordinal != 1 && ordinal != 4) ? 20 : 3, resources.getDisplayMetrics());
        float applyDimension2 = TypedValue.applyDimension(1, 24.0f, resources.getDisplayMetrics());
        float padding;
        int secondWidth;
        switch (ordinal) {
            case 0:
            case 3:
                // Example at 1080px wide and density 3: 20dp is 60px and 24dp is 72px, so padding
                // is 192. The first width is (1080-192)/2.05 = 433 after truncation, and the
                // second adds 50dp (150px) for 583.
                padding = (applyDimension * 2.0f) + applyDimension2;
                arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - padding) / 2.05)));
                secondWidth = ((int) TypedValue.applyDimension(1, 50.0f, resources.getDisplayMetrics())) + ((int) ((((float) displaySize.x) - padding) / 2.05));
                break;
            case 1:
            case 4:
            case 22:
                padding = (applyDimension * 2.0f) + applyDimension2;
                // For ordinals 1 and 4 at the same screen, the 3dp gap gives padding 9*2+72 = 90,
                // so the first width is 990/3.3 = 300 and the second is 150+300 = 450; ordinal 22
                // keeps the 20dp gap.
                arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - padding) / 3.3)));
                secondWidth = ((int) TypedValue.applyDimension(1, 50.0f, resources.getDisplayMetrics())) + ((int) ((((float) displaySize.x) - padding) / 3.3));
                break;
            case 2:
            case 5:
                padding = (applyDimension * 2.0f) + applyDimension2;
                arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - padding) / 2.1)));
                // Here the second width divides by a different factor than the first before the
                // 50dp is added.
                secondWidth = ((int) TypedValue.applyDimension(1, 50.0f, resources.getDisplayMetrics())) + ((int) ((((float) displaySize.x) - padding) / 3.7333333333333334));
                break;
            case 6:
                padding = (applyDimension * 2.0f) + applyDimension2;
                arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - padding) / 1.1)));
                // Ordinals 6 to 9 add no 50dp; both entries are plain fractions of the padded
                // screen width.
                secondWidth = (int) ((((float) displaySize.x) - padding) / 1.9555555555555557);
                break;
            case 7:
                padding = (applyDimension * 2.0f) + applyDimension2;
                arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - padding) / 1.5)));
                secondWidth = (int) ((((float) displaySize.x) - padding) / 6.5);
                break;
            case 8:
                padding = (applyDimension * 2.0f) + applyDimension2;
                arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - padding) / 2.0)));
                secondWidth = (int) ((((float) displaySize.x) - padding) / 2.0);
                break;
            case 9:
                padding = (applyDimension * 2.0f) + applyDimension2;
                arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - padding) / 8.0f)));
                secondWidth = (int) ((((float) displaySize.x) - padding) / 8.0f);
                break;
            case 21:
                // Only this case leaves out the 24dp term, so both widths are the screen width
                // minus two 20dp gaps, e.g. 1080-120 = 960.
                padding = applyDimension * 2.0f;
                arrayList.add(Integer.valueOf((int) (((float) displaySize.x) - padding)));
                secondWidth = (int) (((float) displaySize.x) - padding);
                break;
            default:
                // Unlisted ordinals give two zeros, so the caller always gets exactly two entries.
                secondWidth = 0;
                arrayList.add(Integer.valueOf(0));
                break;
        }
        arrayList.add(Integer.valueOf(secondWidth));
        return arrayList;
    }

    public ItemViewProvider createViewHolder(ViewGroup parent, SectionItem.SectionType sectionType) {
        ItemViewProvider headerViewFactory;
        // Ordinals not listed here, such as 8, fall to the default and get the same
        // SectionViewFactory as the first group.
        switch (sectionType.ordinal()) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 7:
            case 22:
                headerViewFactory = new SectionViewFactory(parent, sectionType);
                break;
            case 2:
            case 5:
            case 6:
            case 21:
                headerViewFactory = new TileViewFactory(parent, sectionType);
                break;
            case 9:
                headerViewFactory = new ArtistViewHolder(parent);
                break;
            case 23:
                headerViewFactory = new HeaderMenuHolder(parent, sectionType);
                break;
            default:
                headerViewFactory = new SectionViewFactory(parent, sectionType);
                break;
        }
        ThemeManager themeManager = ThemeManager.INSTANCE;
        // The new item view is themed only while the global flag is on; otherwise it is returned
        // untouched.
        if (themeManager.themeEnabled) {
            themeManager.applyThemeRecursive(headerViewFactory.getItemView());
        }
        return headerViewFactory;
    }

    public static ItemSizeCalculator getInstance() {
        if (instance == null) {
            instance = new ItemSizeCalculator();
        }
        return instance;
    }

    public ArrayList getGridItemWidths(int rc, int spacing, int sideMargin) {
        ArrayList arrayList = new ArrayList();
        Point displaySize = DisplayUtils.getDisplaySize(JioSaavnSdk.getNonUiAppContext());
        Resources resources = JioSaavnSdk.getNonUiAppContext().getResources();
        float applyDimension = TypedValue.applyDimension(1, spacing, resources.getDisplayMetrics());
        float applyDimension2 = TypedValue.applyDimension(1, sideMargin, resources.getDisplayMetrics());
        // rc is the column count, with rc-1 gaps between columns and a margin on each side.
        // Example: rc 3, spacing 8dp, margin 16dp, density 3 and 1080px wide give (1080-48-96)/3 =
        // 312 for both entries.
        float totalSpacing = (rc - 1) * applyDimension;
        float totalMargin = applyDimension2 * 2.0f;
        arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - totalSpacing - totalMargin) / ((float) rc))));
        arrayList.add(Integer.valueOf((int) ((((float) displaySize.x) - totalSpacing - totalMargin) / ((float) rc))));
        return arrayList;
    }

    public static boolean isSongStyle(SectionItem.SectionType sectionType) {
        // Nine types count as song styles. For enums, equals is identity; a null sectionType
        // throws NullPointerException here.
        if (sectionType.equals(SectionItem.SectionType.SS_BASIC) || sectionType.equals(SectionItem.SectionType.SS_BASIC_DOUBLE) || sectionType.equals(SectionItem.SectionType.SS_CONDENSED) || sectionType.equals(SectionItem.SectionType.SS_CONDENSED_DOUBLE) || sectionType.equals(SectionItem.SectionType.SS_MULTIPLEITEM) || sectionType.equals(SectionItem.SectionType.CELLS_STANDARD) || sectionType.equals(SectionItem.SectionType.SS_DESCRIPTION) || sectionType.equals(SectionItem.SectionType.SS_CAROUSEL_JIOTUNE) || sectionType.equals(SectionItem.SectionType.SS_JIOTUNE_ARTIST)) {
            return true;
        }
        return false;
    }
}
