/*
 * Renders the first media item of a section as a tune card and wires up its call-to-action and
 * delete buttons. setSection and refresh both run bindView, which fills the titles, the image or
 * initials, and the button state from the section and the static ApiClient.jioTuneCta JSON;
 * setDisplayType only stores the section. A click first records an AnalyticsEvent source through
 * SaavnActionHelper. It then either requests a tune through JioTuneManager, after a subscription
 * and remaining-limit check, or goes through confirmRemoveJioTune. The bound section, CTA config
 * and selected item sit in public fields, and the click handlers read selectedItem when the click
 * happens.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class JioTuneCard implements TileHost {

    /**
     * Inflated once by the constructor; bindView and the click handlers assume it is set.
     */
    public View rootView;
    public JSONObject ctaConfig;
    public SectionItem contentItem;
    /**
     * The first entry of contentItem.items, refreshed on every successful bind; the click handlers
     * read it when they fire, not when they are installed.
     */
    public MediaEntity selectedItem;
    
    public JioTuneCard(ViewGroup parent) {
        inflateView(parent);
    }

    /**
     * Inflates with attachToRoot false, so the caller must still add rootView to a parent itself.
     */
    public final void inflateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jiotune_card, parent, false);
        rootView = view;
        parent.getContext();

    }

    @Override
    public void setListener(ItemProvider listener) {
        // no-op
    }

    @Override
    public SectionItem getSection() {
        return contentItem;
    }

    @Override
    public void setSection(SectionItem item) {
        // Binding happens right away, so the views reflect the new section before this returns.
        this.contentItem = item;
        bindView();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void refresh() {
        bindView();
    }

    /**
     * Reads moduleName of whatever section setSection or setDisplayType last stored.
     */
    @Override
    public String getTitle() {
        return contentItem.moduleName;
    }

    @Override
    public void setDisplayType(SectionItem section) {
        // Unlike setSection, this does not call bindView, so the views keep older content until
        // refresh or setSection runs.
        this.contentItem = section;
    }

    public final void bindView() {
        // With no section, null items or an empty list, the bind stops here and the views,
        // including rootView visibility, stay as they were.
        if (contentItem == null || contentItem.items == null)
            return;
        if (contentItem.items.size() < 1)
            return;

        // The CTA config is re-read from the static ApiClient.jioTuneCta on every bind, so a
        // change there shows up on the next refresh.
        ctaConfig = ApiClient.jioTuneCta;
        selectedItem = contentItem.items.get(0);
        rootView.setVisibility(View.VISIBLE);
        final TextView selectedText = (TextView) rootView.findViewById(R.id.tune_title);
        // The tune_title text comes from getLink(), not getTitle(); getTitle() is used below as
        // the image source.
        selectedText.setText(selectedItem.getLink());
        ((TextView) rootView.findViewById(R.id.tune_subtitle)).setText(selectedItem.getSubtitle());
        ((TextView) rootView.findViewById(R.id.section_title)).setText(contentItem.getTitleText());
        ((TextView) rootView.findViewById(R.id.section_subtitle)).setText(StringUtils2.stripHtml(contentItem.subtitle));

        // These defaults apply when no CTA config is present: an empty label, a hidden delete
        // button and an empty action, so a click only records the analytics source.
        String ctaText = "";
        Boolean showDelete = false;
        String ctaAction = "";
        if (ctaConfig != null) {
            ctaText = ctaConfig.optString("cta_text", "");
            showDelete = ctaConfig.optBoolean("show_delete", false);
            ctaAction = ctaConfig.optString("cta_action", "");
        }
        ((TextView) (rootView.findViewById(R.id.cta_button)))
                .setText(ctaText);
        // The delete button is hidden first and then shown, so a rebind with show_delete false
        // hides a button that an earlier bind had shown.
        rootView.findViewById(R.id.delete_button).setVisibility(View.GONE);
        if (showDelete) {
            rootView.findViewById(R.id.delete_button).setVisibility(
                    View.VISIBLE);
        }
        // Final copies let the anonymous listener capture the label and action of this bind; each
        // later bind installs a fresh listener with fresh values.
        final String text = ctaText;
        final String action = ctaAction;
        rootView.findViewById(R.id.cta_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The source is recorded before any action, so the tune request or removal
                        // dialog that follows is attributed to a button slug made from the CTA
                        // label.
                        AnalyticsEvent source = new AnalyticsEvent();
                        source.setEntity(text,
                                StringUtils2.toSlug(text), "button", "",
                                null);
                        SaavnActionHelper.setSource(source);
                        // Action "A" sets a tune and "B" removes one; any other value only records
                        // the source.
                        if (action.equals("A")) {

                            if (selectedItem instanceof Media) {

                            } else {
                                // Only ArtistItem selections go on to request a tune; other item
                                // types do nothing here.
                                if (selectedItem instanceof ArtistItem) {
                                    // Active subscribers skip the limit check. Others reach the
                                    // upsell when JioTuneManager.remainingLimit is 0 or below.
                                    // isActiveSubscriber recomputes the subscription state, which
                                    // also rewrites the static plan label and time-left text.
                                    if (!SubscriptionManager.getInstance().isActiveSubscriber(JioSaavnSdk.getNonUiAppContext())
                                            && JioTuneManager.remainingLimit < 1) {
                                        showUpsell();
                                    } else {
                                        Activity mContext = SaavnActivity.currentActivity;
                                        SaavnUtils.showToast(
                                                "",
                                                SaavnUtils.getStringResource(
                                                        R.string.setting_jiotune),
                                                Toast.LENGTH_SHORT,
                                                SaavnUtils.toastDuration);
                                        ArtistItem ss = (ArtistItem) selectedItem;
                                        // The set request passes "1","0" as its last two
                                        // arguments, and the removal paths pass "0","1".
                                        JioTuneManager.requestSetTune(selectedItem, ss, ss.tuneId, ss.tuneName,
                                                "",
                                                "",
                                                "",
                                                "", "1",
                                                "0");
                                    }
                                }
                            }
                        } else if(action.equals("B")){
                            confirmRemoveJioTune(JioTuneCard.this);
                        }
                    }
                });
            // The delete button records a fixed "REMOVE" source and then follows the same
            // confirmation flow as CTA action "B".
            rootView.findViewById(R.id.delete_button)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AnalyticsEvent source = new AnalyticsEvent();
                            String text = "REMOVE";
                            source.setEntity(text,
                                    StringUtils2.toSlug(text), "button", "",
                                    null);
                            SaavnActionHelper.setSource(source);
                            confirmRemoveJioTune(JioTuneCard.this);
                        }
                    });

            // A non-blank getTitle() is loaded into tune_image and the initials view is hidden;
            // otherwise the image is hidden and initials made from getLink() are shown.
            if (selectedItem.getTitle() != null
                    && StringUtils2.isNotBlank(selectedItem.getTitle())) {
                rootView.findViewById(R.id.tune_image).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tune_initials).setVisibility(View.GONE);
                SaavnUtils.loadImageWithModule(
                        JioSaavnSdk.getNonUiAppContext(),
                        selectedItem.getTitle(),
                        (ImageView)rootView.findViewById(R.id.tune_image),
                        "Random");
            } else {
                rootView.findViewById(R.id.tune_image).setVisibility(View.GONE);
                String title = selectedItem.getLink();
                String letters = "";
                // initials: first letter of each word
                Pattern p = Pattern.compile("((^| )[A-Za-z])");
                Matcher m = p.matcher(title);
                while (m.find()) {
                    letters += m.group().trim();
                }
                TextView tv = (TextView)rootView.findViewById(R.id.tune_initials);
                tv.setText(letters);
                tv.setVisibility(View.VISIBLE);
            }

    }

    /**
     * Opens the queue dialog on the current activity with a "Go Plus" button event, tagged to the
     * jiotune_ratecap_modal screen, and passes along the selected item.
     */
    private void showUpsell() {
        AnalyticsEvent en = new AnalyticsEvent();
        en.setScreen("jiotune_ratecap_modal");
        en.eventType = "android:click";
        en.setEntity("Go Plus", StringUtils2.toIdentifier("Go Plus"),
                "button", "", null);
        Activity mContext = SaavnActivity.currentActivity;
        SaavnUtils.showQueueDialog(mContext,
                "Jiotune Page", null, en,
                3,
                SaavnUtils.getCurrentFragment(mContext), true, selectedItem);
    }

    /**
     * Static, and takes the card, so both click listeners can call it with JioTuneCard.this.
     * Selections that are not an ArtistItem are ignored.
     */
    public static void confirmRemoveJioTune(final JioTuneCard that) {
        if (!(that.selectedItem instanceof ArtistItem))
            return;
        // Users without plus access and with no remaining limit must confirm through a dialog.
        // Everyone else gets a toast and an immediate removal request.
        if (!SubscriptionManager.getInstance().hasPlusAccess() && JioTuneManager.remainingLimit <= 0) {
            DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(
                    R.layout.confirm_dialog,
                    "Remove JioTune?", "You have 0 JioTunes left in this month.\nAre you sure you want to proceed?",
                    null);
            String btnLabel1 = SaavnUtils
                    .getStringResource(R.string.remove_label);

            DialogHelper.UnmodifiedListener cb1 = new DialogHelper.UnmodifiedListener() {

                @Override
                public void onClick(View view, DialogHelper dialog, int button) {
                    Activity mContext = SaavnActivity.currentActivity;
                    SaavnUtils.showToast("",
                            SaavnUtils.getStringResource(
                                    R.string.removing_jiotune),
                            Toast.LENGTH_SHORT,
                            SaavnUtils.toastDuration);
                    ArtistItem ss = (ArtistItem) that.selectedItem;
                    JioTuneManager.requestSetTune(that.selectedItem, ss, ss.tuneId, ss.tuneName,
                            "",
                            "",
                            "",
                            "", "0",
                            "1");

                }

                @Override
                public String getActionName() {
                    return null;
                }
            };
            // The remove label and callback go into prefix and listener; the cancel label and its
            // no-op callback go into hint and icon.
            config.listener = cb1;
            config.prefix = btnLabel1;

            String btnLabel = SaavnUtils
                    .getStringResource(R.string.cancel_label);

            DialogHelper.UnmodifiedListener cb0 = new DialogHelper.UnmodifiedListener() {

                @Override
                public void onClick(View view, DialogHelper dialog, int button) {
                    //do nothing
                }

                @Override
                public String getActionName() {
                    return null;
                }

            };
            config.hint = btnLabel;
            config.icon = cb0;

            ((SaavnActivity) SaavnActivity.currentActivity).showDialog(config);
        } else {
            // With plus access or remaining limit, the removal goes out at once, using the same
            // arguments as the dialog's remove button.
            Activity mContext = SaavnActivity.currentActivity;
            SaavnUtils.showToast("",
                    SaavnUtils.getStringResource(
                            R.string.removing_jiotune),
                    Toast.LENGTH_SHORT,
                    SaavnUtils.toastDuration);
            ArtistItem ss = (ArtistItem) that.selectedItem;
            JioTuneManager.requestSetTune(that.selectedItem, ss, ss.tuneId, ss.tuneName,
                    "",
                    "",
                    "",
                    "", "0",
                    "1");
        }

    }
}
