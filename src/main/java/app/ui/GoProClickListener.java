/*
 * Dismisses the upgrade dialog, then hands a fixed deep link and the dialog's activity to
 * SaavnUtils.openAppOrStore.
 */
package app.ui;

import android.view.View;

public class GoProClickListener implements View.OnClickListener {
    public final TierUpgradeDialog fragment;

    public GoProClickListener(TierUpgradeDialog f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissDialog();
        SaavnUtils.openAppOrStore(fragment.getActivity(), "jiosaavn://open/gopro");
    }
}
