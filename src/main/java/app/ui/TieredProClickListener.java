/*
 * Expands a tier upgrade dialog's list. A click logs a tiered_pro_modal analytics event, hides the
 * expand and more buttons, and replaces the adapter contents with the full item list passed in. It
 * then removes the fading edge from the list.
 */
package app.ui;

import android.view.View;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class TieredProClickListener implements View.OnClickListener {
    public final TierUpgradeDialog owner;
    public final List items;

    public TieredProClickListener(TierUpgradeDialog tierUpgradeDialog, List list) {
        this.owner = tierUpgradeDialog;
        this.items = list;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent analyticsEvent = AnalyticsEventFactory.createEvent("tiered_pro_modal");
        analyticsEvent.setEntity(this.owner.getString(R.string.expandListLabel), StringUtils2.toSlug(this.owner.getString(R.string.expandListLabel)), "button", "", null);
        analyticsEvent.extraInfo = TierUpgradeDialog.pendingPayload;
        // With a source event, its JSON is attached as a top_src suffix; without one, the event
        // only updates the current source.
        if (TierUpgradeDialog.sourceEvent != null) {
            String stringBuilder = ";top_src:" + TierUpgradeDialog.sourceEvent.toJson();
            SaavnActionHelper.logSource(analyticsEvent, stringBuilder);
        } else {
            SaavnActionHelper.updateCurrentSource(analyticsEvent);
        }
        this.owner.expandButton.setVisibility(View.GONE);
        this.owner.moreButton.setVisibility(View.GONE);
        // An adapter failure is printed and ignored, so the buttons stay hidden and the fade is
        // still removed.
        try {
            this.owner.adapter.clear();
            this.owner.adapter.addAll(this.items);
            this.owner.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.owner.itemList.setVerticalFadingEdgeEnabled(false);
        this.owner.itemList.setFadingEdgeLength(0);
    }
}
