/*
 * Holds a static int constant set to zero; loading the class also reads a string resource through
 * the non-UI app context, so that context must be available by then.
 */
package app.ui;

import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIds;

import java.util.Arrays;
import com.galsavik.digitalsignageTv.R;

public class PublishPermissions {
    public static final int defaultFlags;
    static {
        defaultFlags = 0;
        JioSaavnSdk.getNonUiAppContext().getResources().getString(R.string.publishLabel);
        Arrays.asList(new String[] { "publish_actions" });
    }
}
