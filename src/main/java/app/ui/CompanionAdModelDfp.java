/*
 * Companion ad model whose show does nothing; its toString adds the tracking parameter object to
 * the base description.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;

public class CompanionAdModelDfp extends CompanionAdModelBase {

    /**
     * A new empty parameter object is created for each instance and shown in toString.
     */
    public DfpTrackingParam dfpParam = new DfpTrackingParam();

    public CompanionAdModelDfp(final int width, final int height, final String src,
            final String acl, final String adUnitIds, final String adCallbackType) {
        super(height, width, src, acl, adUnitIds, adCallbackType);
    }

    @Override
    public void show(final Context context, final ViewGroup companionContainer, final WebViewListener webViewListener, StringCallback onLoadListener, final String adCallbackType) {
    }

    @Override
    public String toString() {
        return "CompanionAdModelDFP{" +
                super.toString() +
                "dfpParam=" + dfpParam +
                '}';
    }
}
