/*
 * Records a click on the secondary login option as an analytics entity, then opens a login option.
 * The entity takes the phone option label text and its slug. Carrier users are tagged
 * secondary_CTA_2 with 3, and others secondary_CTA_1 with 2.
 */
package app.ui;

import android.view.View;

public class SecondaryCtaClickListener implements View.OnClickListener {
    public final DeferredLoginWallFragment owner;

    public SecondaryCtaClickListener(DeferredLoginWallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent AE = new AnalyticsEvent();

        if (this.owner.isCarrierUser) {
            String bt = this.owner.phoneOptionLabel.getText().toString();
            String stringSlug = StringUtils2.toSlug(this.owner.phoneOptionLabel.getText().toString());
            AE.setEntity(bt, stringSlug, "secondary_CTA_2", "3", null);
        } else {
            String bt = this.owner.phoneOptionLabel.getText().toString();
            String stringSlug = StringUtils2.toSlug(this.owner.phoneOptionLabel.getText().toString());
            AE.setEntity(bt, stringSlug, "secondary_CTA_1", "2", null);
        }
        AE.setScreen(this.owner.getScreenName());
        SaavnActionHelper.setSource(AE);

        // Carrier users always get phone. Others get cta1Url from ctaConfig, or phone when no
        // config is set.
        String type = "phone";
        if (this.owner.isCarrierUser) {
            type = "phone";
        } else {
            DeferredLoginWallFragment.CtaConfig config = this.owner.ctaConfig;
            if (config != null) {
                type = config.cta1Url;
            }
        }

        DeferredLoginWallFragment.handleLoginOption(this.owner, type);
    }
}
