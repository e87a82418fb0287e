/*
 * On tap, logs an event named after the email option's current label, with its slug, type
 * tertiary_CTA, position 3 and the owner's screen. It sets the event's source, then asks the owner
 * to handle the configured login option.
 */
package app.ui;

import android.view.View;

/**
 * Login-wall third button: the configured CTA's login type, or email when there is no config.
 */
public class TertiaryCtaClickListener implements View.OnClickListener {
    public final DeferredLoginWallFragment owner;

    public TertiaryCtaClickListener(DeferredLoginWallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String label = owner.emailOptionLabel.getText().toString();
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity(label, StringUtils2.toSlug(label), "tertiary_CTA", "3", null);
        event.setScreen(owner.getScreenName());
        SaavnActionHelper.setSource(event);
        DeferredLoginWallFragment.CtaConfig config = owner.ctaConfig;
        DeferredLoginWallFragment.handleLoginOption(owner, config == null ? "email" : config.cta2Url);
    }
}
