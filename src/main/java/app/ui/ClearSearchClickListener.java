/*
 * Opens a confirm-or-cancel dialog for the recent-searches clear button and wires
 * ClearConfirmListener and ClearCancelListener to the two choices. Both listeners reach back
 * through this$0 to the search fragment's views and list, and the confirm path also uses the
 * manager held here.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.deeplink.ResourceIds;
import app.deeplink.ResourceIdsMain;
import com.galsavik.digitalsignageTv.R;

// Asks for confirmation before clearing the recent searches
public class ClearSearchClickListener implements View.OnClickListener {
    public final SearchFragment this$0;
    public final RecentSearches recentSearchesManager;

    public ClearSearchClickListener(SearchFragment this$0, RecentSearches recentSearchesManager) {
        this.this$0 = this$0;
        this.recentSearchesManager = recentSearchesManager;
    }

    @Override
    public void onClick(View v) {
        // With no recent searches there is nothing to clear, so neither a dialog nor a stats event
        // is produced.
        if (this$0.recentSearches == null || this$0.recentSearches.isEmpty()) {
            return;
        }
        SaavnUtils.hideKeyboard(this$0.activity);
        StatsTracker.sendEvent(this$0.activity, "android:empty_search:clear::click;", null, null);
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(R.layout.dialogLayout,
                SaavnUtils.getStringResource(R.string.clearRecentTitle), SaavnUtils.getStringResource(R.string.clearRecentMessage), null);
        String confirmText = SaavnUtils.getStringResource(R.string.clearRecentConfirm);
        // The dialog config carries the confirm action in listener with its label in prefix, and
        // the cancel action in icon with its label in hint.
        config.listener = new ClearConfirmListener(this);
        config.prefix = confirmText;
        String cancelText = SaavnUtils.getStringResource(R.string.clearRecentCancel);
        ClearCancelListener cancelListener = new ClearCancelListener(this);
        config.hint = cancelText;
        config.icon = cancelListener;
        ((SaavnActivity) this$0.getActivity()).showDialog(config);
    }
}
