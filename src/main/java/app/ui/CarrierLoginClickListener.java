package app.ui;

import android.view.View;

/**
 * Login-wall button for users on the carrier's network: logs the click and logs in through the
 * carrier.
 */
public class CarrierLoginClickListener implements View.OnClickListener {
    public final DeferredLoginWallFragment owner;

    public CarrierLoginClickListener(DeferredLoginWallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String label = owner.altLoginLabel != null ? owner.altLoginLabel.getText().toString() : "";
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity(label, StringUtils2.toSlug(label), "carrier_CTA", "1", null);
        event.setScreen(owner.getScreenName());
        SaavnActionHelper.setSource(event);
        DeferredLoginWallFragment.handleLoginOption(owner, "jiologin");
    }
}
