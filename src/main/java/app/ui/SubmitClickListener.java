/*
 * Handles the login wall's primary button: it builds an analytics event from the title text and
 * its slug for this screen and hands it to the action helper, then picks a login method and passes
 * it with the owner to handleLoginOption. Carrier users get a fixed carrier method; others use the
 * CTA config's primary URL, or email when no config exists.
 */
package app.ui;

import android.view.View;

public class SubmitClickListener implements View.OnClickListener {

    public final DeferredLoginWallFragment owner;

    public SubmitClickListener(DeferredLoginWallFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity(owner.titleView.getText().toString(), StringUtils2.toSlug(owner.titleView.getText().toString()), "primary_CTA", "1", null);
        event.setScreen(owner.getScreenName());
        SaavnActionHelper.setSource(event);

        String loginMethod;
        if (owner.isCarrierUser) {
            loginMethod = "jiologin";
        } else {
            DeferredLoginWallFragment.CtaConfig ctaConfig = owner.ctaConfig;
            loginMethod = ctaConfig == null ? "email" : ctaConfig.primaryUrl;
        }

        DeferredLoginWallFragment.handleLoginOption(owner, loginMethod);
    }
}
