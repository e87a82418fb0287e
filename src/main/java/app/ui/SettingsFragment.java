/*
 * Builds the settings screen. onCreateView inflates the layout, then fills plan info, the language
 * summary, subscription rows, invoices and the version label, each reading login status and
 * SubscriptionManager state. A receiver registered in onCreateView for the refresh pro purchase
 * action reruns those same fillers on the existing rootView, so each must tolerate being called
 * again; onDestroy unregisters it. onPrepareOptionsMenu reconfigures the activity's shared toolbar
 * and wires a logout button that confirms through a dialog before stopping playback and running
 * the logout task.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class SettingsFragment extends BaseFragment {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Wires the language row to open LanguageFragment and shows the preferred languages, read from
     * the cookie named "L", URL-decoded and title-cased, falling back to "Hindi" when no such
     * cookie exists.
     */
    public final void loadLanguages() {
        View languageRow = rootView.findViewById(R.id.d4);

        languageRow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AnalyticsEvent event = ComponentFactory.create("Music Languages", "settings_music_languages", "button", "", null);
                event.priority = 6;

                event.fragment = new LanguageFragment();
                Launcher.show(event);
            }
        });

        TextView languageText = (TextView) languageRow.findViewById(R.id.e4);
        int platform = SaavnUtils.sdkVersion;

        List<HttpCookie> cookies = UrlBuilder.getCookies2();

        String lang = "Hindi";
        // No break is taken, so if several cookies are named "L" the last one in the list wins.
        for (int x = 0; x < cookies.size(); x++) {
            HttpCookie listItem = cookies.get(x);
            if (listItem.getName().contentEquals("L")) {
                lang = listItem.getValue();
            }
        }
        try {
            // UTF-8 is a charset every Java runtime supports, so in practice the catch branch is
            // not reached and would only leave the raw cookie value in place.
            lang = URLDecoder.decode(lang, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A value such as "hindi,english" splits into two pieces, shown as the toTitleCase form of
        // each joined by ", "; a value without commas gives one piece, and spaces around commas
        // are not trimmed before title-casing.
        String[] prefLangs = lang.split(",");
        // lang is cleared and rebuilt from the pieces; the separator is added only before the
        // second and later pieces, so the text never starts or ends with ", ".
        lang = "";
        for (int i = 0; i < prefLangs.length; i++) {
            if (i > 0) {
                lang = StringConcat.concat(lang, ", ");
            }
            lang = StringBuilderUtil.create(lang).append(StringUtils2.toTitleCase(prefLangs[i])).toString();
        }
        languageText.setText(lang);
    }

    /**
     * Shows the pro and manage rows only for a logged-in user on a monthly or yearly plan, filling
     * title, subtitle and time left; otherwise all three rows, including more-subscriptions, are
     * hidden.
     */
    public final void updateSubscription() {
        View prosubRow = rootView.findViewById(R.id.m5);
        View manageRow = rootView.findViewById(R.id.l5);
        View moreSubsRow = rootView.findViewById(R.id.g5);
        if (SaavnUtils.isLoggedIn() && (SubscriptionManager.getInstance().isMonthlyPlan() || SubscriptionManager.getInstance().isYearlyPlan())) {
            prosubRow.setVisibility(View.VISIBLE);
            manageRow.setVisibility(View.VISIBLE);
            String titleText = SubscriptionManager.getInstance().title;
            String subtitleText = SubscriptionManager.getInstance().subtitle;
            String timeLeftText = SubscriptionManager.timeLeftText;

            TextView title = (TextView) manageRow.findViewById(R.id.q5);
            TextView subtitle = (TextView) manageRow.findViewById(R.id.p5);
            TextView timeLeft = (TextView) manageRow.findViewById(R.id.r5);

            title.setText(titleText);
            subtitle.setText(subtitleText);
            // mapTypeToState is called separately for each check; states 4 and 5 replace the
            // time-left text with fixed string resources, and any other state keeps
            // SubscriptionManager.timeLeftText.
            if (SubscriptionManager.getInstance().mapTypeToState() == 4) {
                timeLeftText = SaavnUtils.getStringResource(R.string.stringIdLowerX2);
            } else if (SubscriptionManager.getInstance().mapTypeToState() == 5) {
                timeLeftText = SaavnUtils.getStringResource(R.string.stringIdLowerQ2);
            }
            timeLeft.setText(timeLeftText);

            manageRow.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    AnalyticsEvent event = AnalyticsEventFactory.createEvent("settings_screen");
                    event.setEntity("My Subscription", "my_subscription", "button", "", null);
                    event.priority = 6;

                    event.fragment = new SubscriptionsFragment();
                    Launcher.show(event);
                }
            });

            // The row is hidden here but still receives a listener, so only its visibility needs
            // to change for it to respond to taps.
            moreSubsRow.setVisibility(View.GONE);
            moreSubsRow.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    AnalyticsEvent event = AnalyticsEventFactory.createEvent("settings_screen");
                    event.setEntity("More Subscription", "more_subscription", "button", "", null);

                    String vendor = SubscriptionManager.getInstance().vendor;

                    String str_action = "settings_more_subs";

                    // The isNotBlank check runs first, so a null or blank vendor keeps the default
                    // action instead of reaching equalsIgnoreCase; the vendor match ignores case.
                    if (StringUtils2.isNotBlank(vendor) && vendor.equalsIgnoreCase("google")) {
                        str_action = "settings_more_subs_google";
                    }
                    SaavnUtils.playFromStart(str_action, event, true);

                }
            });
        } else {
            prosubRow.setVisibility(View.GONE);
            manageRow.setVisibility(View.GONE);
            moreSubsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the user's display name, the plan label and the time-left text, then styles the label
     * by plan name.
     */
    public final void updatePlanInfo() {
        ((TextView) rootView.findViewById(R.id.W9)).setText(SaavnUtils.getUserDisplayName(true));

        TextView planText = (TextView) rootView.findViewById(R.id.a0);
        TextView timeLeftText = (TextView) rootView.findViewById(R.id.b9);
        String planLabel = SubscriptionManager.planLabel;

        String timeLeft = SubscriptionManager.timeLeftText;
        planText.setText(planLabel);
        timeLeftText.setText(timeLeft);
        // planLabel must be non-null because equals is called on it. "Free Trial" gets replacement
        // text and keeps its current background; "LITE", "Pro" and "Plus" get drawable t0; any
        // other label gets drawable s0 and opaque grey text.
        if (planLabel.equals("Free Trial")) {
            planText.setText(getString(R.string.stringIdUpperE));
        } else if (planLabel.equals("LITE") || planLabel.equals("Pro") || planLabel.equals("Plus")) {
            planText.setBackgroundDrawable(rootView.getResources().getDrawable(R.drawable.t0));
        } else {
            planText.setBackgroundDrawable(rootView.getResources().getDrawable(R.drawable.s0));
            planText.setTextColor(0xFF777777);
        }
        // The time-left view takes no space when its text is null or blank.
        timeLeftText.setVisibility(StringUtils2.isNotBlank(timeLeft) ? View.VISIBLE : View.GONE);
        ImageView planImageHeader = (ImageView) rootView.findViewById(R.id.V9);
    }

    /**
     * On the refresh pro purchase action, reruns all five fillers in the same order as
     * onCreateView plus the version label; exceptions are printed rather than thrown out of
     * onReceive.
     */
    public final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            DebugLog2.info("SettingsFragment", "Action " + action);
            // Intents without an action are ignored.
            if (action != null) {
                try {
                    if (action.equals("com.galsavik.media.jiobeats.refresh_pro_purchase")) {
                        try {

                            updatePlanInfo();
                            loadLanguages();
                            updateSubscription();
                            updateInvoices();
                            updateVersionLabel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // activity is set first because updateInvoices, updateVersionLabel and receiver
        // registration use it.
        activity = getActivity();
        // rootView must be assigned before the fillers below, since each of them looks its views
        // up through it; the container is not attached to here.
        rootView = inflater
                .inflate(R.layout.P0,
                        container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        updatePlanInfo();
        loadLanguages();
        updateSubscription();
        updateInvoices();


        View prosubRow = rootView.findViewById(R.id.M6);
        View cancelSub = rootView.findViewById(R.id.M1);
        View deauthorizeRow = rootView.findViewById(R.id.x1);
        // For monthly or yearly subscribers the cancel row is always hidden and the deauthorize
        // row is shown only when FeatureFlags.deauthorizeEnabled is set; this branch checks each
        // row for null before use.
        if (SaavnUtils.isLoggedIn() && (SubscriptionManager.getInstance().isYearlyPlan() || SubscriptionManager.getInstance().isMonthlyPlan())) {

            if (cancelSub != null)
                cancelSub.setVisibility(View.GONE);
            if (deauthorizeRow != null) {
                if (FeatureFlags.deauthorizeEnabled)
                    deauthorizeRow.setVisibility(View.VISIBLE);
                else
                    deauthorizeRow.setVisibility(View.GONE);
            }

            if (deauthorizeRow != null)
                deauthorizeRow.setOnClickListener(new DeauthorizeClickListener(this));
            if (cancelSub != null)
                cancelSub.setOnClickListener(new MoreSubsClickListener(this));
            // Because cancelSub was just hidden, this hides the M6 row whenever both rows exist
            // and the deauthorize row is not visible.
            if (deauthorizeRow != null && deauthorizeRow.getVisibility() != View.VISIBLE && cancelSub != null && cancelSub.getVisibility() != View.VISIBLE)
                prosubRow.setVisibility(View.GONE);
        } else {
            // Users who are logged out or have no monthly or yearly plan see none of these three
            // rows.
            prosubRow.setVisibility(View.GONE);
            cancelSub.setVisibility(View.GONE);
            deauthorizeRow.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.devicesRow).setOnClickListener(new DevicesClickListener(this));
        setHasOptionsMenu(true);

        updateVersionLabel();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galsavik.media.jiobeats.refresh_pro_purchase");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver; it is
        // registered on the activity, which is the same object onDestroy unregisters from.
        ContextCompat.registerReceiver(activity, purchaseReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return rootView;
    }

    @Override
    public String getScreenName() {
        return "settings_screen";
    }

    /**
     * Shows the version string prefixed by a string resource; any exception, such as the view
     * being absent, is printed and the label left as it was.
     */
    public void updateVersionLabel() {
        try {
            final TextView versionView = (TextView) rootView.findViewById(R.id.q8);

            String version = SaavnUtils.getAppNameString(activity);
            // Alpha 0 rather than GONE keeps the view laid out and able to receive the long press
            // that reveals it.
            versionView.setAlpha(0);
            versionView.setText(SaavnUtils.getStringResource(R.string.stringIdUpperD2) + " " + version);
            // The version label stays invisible until it is long-pressed
            versionView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    versionView.setAlpha(1);
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the invoices row only for a logged-in user whom SubscriptionManager reports as an
     * active subscriber; otherwise it is hidden.
     */
    public final void updateInvoices() {
        RelativeLayout invoicesRow = (RelativeLayout) rootView.findViewById(R.id.z3);
        if (SaavnUtils.isLoggedIn() && SubscriptionManager.getInstance().isActiveSubscriber(activity)) {
            invoicesRow.setVisibility(View.VISIBLE);
            invoicesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs a stats event, then opens InvoiceListFragment through Launcher with the
                    // settings screen as the source.
                    StatsTracker.sendEvent(getActivity(), "android:settings:invoices::click;", null, null);
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setScreen("settings_screen");
                    event.setEntity("Invoices", "invoices_button", "button", "", null);
                    event.priority = 6;

                    event.fragment = new InvoiceListFragment();
                    Launcher.show(event);
                }
            });
        } else {
            invoicesRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped to let super.onDestroy still run.
            activity.unregisterReceiver(purchaseReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Toolbar toolbar = (Toolbar) activity
                .findViewById(R.id.G4);
        toolbar.findViewById(R.id.A9).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.H3).setVisibility(View.GONE);
        toolbar.findViewById(R.id.C9).setVisibility(View.GONE);
        toolbar.findViewById(R.id.E9).setVisibility(View.GONE);
        toolbar.findViewById(R.id.I7).setVisibility(View.GONE);

        toolbar.findViewById(R.id.D9).setVisibility(View.VISIBLE);

        toolbar.findViewById(R.id.D9).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsTracker.sendEvent(activity, "android:settings:logout::click;", null, null);
                // When the connection type is 3, a toast is shown and the logout dialog is not
                // opened.
                if (SaavnUtils.getConnectionType(JioSaavnSdk.getNonUiAppContext()) == 3) {
                    SaavnUtils.showToast(SaavnUtils.getStringResource(R.string.stringIdLowerJ0), SaavnUtils.getStringResource(R.string.stringIdUpperD1), 1, 0);
                    return;
                }


                DialogHelper.DialogConfig config1 = new DialogHelper.DialogConfig(R.layout.x,
                        SaavnUtils.getStringResource(R.string.stringIdLowerR2),
                        null, null);

                String prefix = SaavnUtils.getStringResource(R.string.stringIdUpperL2);
                config1.listener = new ActionCallback() {
                    @Override
                    public void onDone() {
                        // Playback is stopped only when the player reports state 1, before the
                        // logout task starts.
                        if (AppPlayerController.getInstance().getPlayerState() == 1) {
                            AppPlayerController.getInstance().stop();
                        }
                        new LibraryFragment.LogoutTask(activity).execute(new Void[0]);
                    }
                };
                config1.prefix = prefix;
                config1.hint = SaavnUtils.getStringResource(R.string.stringIdLowerA0);
                ((SaavnActivity) activity).showConfirmDialog(config1);

            }
        });
        TextView backView = (TextView) toolbar
                .findViewById(R.id.F9);
        backView.setText(R.string.stringIdLowerF2);
        backView.setVisibility(View.VISIBLE);
        // Clearing the menu removes any items inflated earlier, leaving only the custom toolbar
        // views set above.
        menu.clear();
    }
}
