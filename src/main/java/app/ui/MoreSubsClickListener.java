package app.ui;

import android.view.View;

/**
 * Settings row that leads to the subscription plans, through the store's own page for Google
 * subscriptions.
 */
public class MoreSubsClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public MoreSubsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent event = AnalyticsEventFactory.createEvent("settings_screen");
        event.setEntity("More Subscription", "more_subscription", "button", "", null);
        String vendor = SubscriptionManager.getInstance().vendor;
        boolean google = StringUtils2.isNotBlank(vendor) && vendor.equalsIgnoreCase("google");
        SaavnUtils.playFromStart(google ? "settings_more_subs_google" : "settings_more_subs", event, true);
    }
}
