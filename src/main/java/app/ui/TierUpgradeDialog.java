/*
 * Shows a bottom sheet offering the paid tiers of the static product, either as a dialog with a
 * header or embedded full width under a ProductsFragment. onCreateView binds the views, builds the
 * tier list through getTiers and fills the benefits and plan lists. It then shows cached upgrade
 * text or fetches it with UpgradeTextTask, whose result returns through updateUpgradeText. The
 * static fields are shared across instances and should be set before the view is created;
 * dismissDialog and the empty-tier path clear the two analytics statics, and when no tier
 * qualifies the sheet dismisses itself with a toast.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.ui.customViews.FullLengthListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class TierUpgradeDialog extends SaavnBottomSheet {
    /**
     * Static, so every instance shares it; when it is set, the view event is logged with a top
     * source taken from it instead of the current source.
     */
    public static AnalyticsEvent sourceEvent;
    /**
     * The JSON analytics payload of the last logged view, cleared on dismiss.
     */
    public static String pendingPayload = "";
    /**
     * The product whose rows, description and tier id drive the whole sheet; when it is null the
     * header and heading are hidden and no tiers are built.
     */
    public static ProTier product;
    /**
     * Set to the tier at selectedIndex each time the view is created.
     */
    public static ProductInfo selectedTier;
    /**
     * Defaults to 0, the first listed tier, and must be a valid index into tiers when the view is
     * created.
     */
    public int selectedIndex;
    public Activity activity;
    public ArrayAdapter<String> adapter;
    public ArtistItem currentItem;
    public MediaEntity item;
    /**
     * Filled lazily by getTiers and handed to the plan list adapter.
     */
    public List<ProductInfo> tiers = new ArrayList();
    public View upgradeButton;
    public View contentView;
    public View expandButton;
    public View moreButton;
    public View compactBanner;
    public RecyclerView recyclerView;
    public FullLengthListView itemList;
    public View footerView;
    public View headerView;
    public View textContainer;
    public View upgradeTextContainer;
    public View actionButton;
    public ImageView iconView;
    public List<ArtistItem> items = new ArrayList();
    /**
     * False only when the parent fragment is a ProductsFragment, which switches the sheet to the
     * embedded layout.
     */
    public boolean isDialogMode;
    public Fragment parentFragment;
    public View rootView;
    public String source = "myjio";
    /**
     * A value of 3 together with a non-null item selects the media header; any non-zero value is
     * named in the analytics payload.
     */
    public int sourceType;
    public TextView subtitleView;
    public TextView titleView;
    public UpgradeTextTask upgradeTextTask;

    /**
     * Fetches per-tier upgrade text with the products.getUpgradeText call, caches it in
     * SubscriptionManager.offerCodes, and then refreshes the enclosing dialog.
     */
    public class UpgradeTextTask extends AsyncTask<Void, Void, JSONObject> {

        public ProTier subscriptionProduct;

        public UpgradeTextTask(ProTier subscriptionProduct) {
            this.subscriptionProduct = subscriptionProduct;
        }

        public JSONObject doInBackground(Void... voidArr) {
            HashMap hashMap = new HashMap();
            ProTier subscriptionProduct = this.subscriptionProduct;
            // Without a product the request carries no tier_id.
            if (subscriptionProduct != null) {
                hashMap.put("tier_id", subscriptionProduct.tierId);
            }
            JioSaavnSdk.getNonUiAppContext();
            boolean initialized = ApiClient.dataLoaded;
            hashMap.put("__call", "products.getUpgradeText");
            JSONObject jSONObject;
            try {
                // Any failure of the call or of JSON parsing yields null, which onPostExecute
                // treats like a failed status.
                jSONObject = new JSONObject(ApiClient.executeApiCall(JioSaavnSdk.getNonUiAppContext(), hashMap, 1, false));
            } catch (Exception e) {
                e.printStackTrace();
                jSONObject = null;
            }
            return jSONObject;
        }

        public void onPostExecute(JSONObject jSONObject) {
            super.onPostExecute(jSONObject);
            if (jSONObject != null) {
                DebugLog2.debug("SubscriptionManager", "GetUpgradeTextTask: " + jSONObject);
            }
            // A missing result or any status other than "success" hides the upgrade text.
            if (jSONObject == null || !jSONObject.optString("status").equals("success")) {
                TierUpgradeDialog.this.updateUpgradeText(false);
                return;
            }
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
            JSONArray offers = jSONObject.optJSONArray("data");
            // Cache the upgrade text of each tier, keyed by tier id
            if (offers != null && offers.length() > 0) {
                // The cache is replaced only when data is non-empty, so an empty list keeps the
                // old map, which may be null; a repeated tier_id keeps its last text, and a
                // missing key is stored as the empty string.
                subscriptionManager.offerCodes = new HashMap<>();
                for (int i = 0; i < offers.length(); i++) {
                    try {
                        JSONObject offer = offers.optJSONObject(i);
                        if (offer != null) {
                            String tierId = offer.optString("tier_id");
                            String upgradeText = offer.optString("upgradeText");
                            subscriptionManager.offerCodes.put(tierId, upgradeText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The cache is filled even when the task is cancelled, so a later view can use it;
            // only the UI refresh is skipped.
            if (isCancelled()) {
                return;
            }
            TierUpgradeDialog.this.updateUpgradeText(true);
        }
    }

    /**
     * Clears the shared analytics state first so that a later sheet starts clean; the sheet is
     * dismissed only while it is visible.
     */
    public void dismissDialog() {
        sourceEvent = null;
        pendingPayload = null;
        if (isVisible()) {
            dismiss();
        }
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Builds the list only when it is empty, and returns the same list on later calls.
     */
    public List<ProductInfo> getTiers() {
        ProTier subscriptionProduct;
        try {
            List<ProductInfo> list = this.tiers;
            if (list == null || list.size() <= 0) {
                if (product != null && (subscriptionProduct = product) != null && subscriptionProduct.productRows != null) {
                    // Rows are scanned in order: for a row ["Basic","Plus"] where only Plus has a
                    // "myjio" offer id, Plus is added and the row ends, and a row with no such
                    // tier adds nothing, so the list holds at most one tier per row.
                    for (int i = 0; i < subscriptionProduct.productRows.size(); i++) {
                        List<String> list2 = subscriptionProduct.productRows.get(i);
                        if (list2 != null && list2.size() > 0) {
                            int i2 = 0;
                            while (true) {
                                if (i2 >= list2.size()) {
                                    break;
                                }
                                ProTier subscriptionProduct2 = product;
                                String str = list2.get(i2);
                                ProductInfo productInfo = null;
                                int i3 = 0;
                                while (true) {
                                    // Row names match product names without regard to case, and
                                    // the first match wins.
                                    if (i3 >= subscriptionProduct2.products.size()) {
                                        break;
                                    } else if (str.equalsIgnoreCase(subscriptionProduct2.products.get(i3).name)) {
                                        productInfo = subscriptionProduct2.products.get(i3);
                                        break;
                                    } else {
                                        i3++;
                                    }
                                }
                                // Only the first tier of each row that is offered by the vendor is listed
                                if (StringUtils2.isNotBlank("myjio") && productInfo.offerIds.size() > 0 && productInfo.offerIds.containsKey("myjio")) {
                                    this.tiers.add(productInfo);
                                    break;
                                }
                                i2++;
                            }
                        }
                    }
                }
            }
        } catch (Exception unused) {
        }
        // Any exception ends the build, and the tiers gathered up to that point are returned.
        return this.tiers;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The activity is kept for the adapters, drawables and layout manager built below.
        this.activity = getActivity();
        this.rootView = layoutInflater.inflate(R.layout.dialogTierUpgrade, viewGroup, false);
        SubscriptionManager.getInstance();
        this.headerView = this.rootView.findViewById(R.id.header);
        this.contentView = this.rootView.findViewById(R.id.content);
        this.textContainer = this.contentView.findViewById(R.id.textContainer);
        this.footerView = this.rootView.findViewById(R.id.footer);
        this.compactBanner = this.contentView.findViewById(R.id.compactBanner);
        this.compactBanner.setVisibility(8);
        this.iconView = (ImageView) this.headerView.findViewById(R.id.icon);
        this.actionButton = this.headerView.findViewById(R.id.actionButton);
        this.titleView = (TextView) this.headerView.findViewById(R.id.title);
        this.subtitleView = (TextView) this.headerView.findViewById(R.id.subtitle);
        this.headerView = this.rootView.findViewById(R.id.header);
        this.upgradeButton = this.textContainer.findViewById(R.id.upgradeButton);
        this.textContainer.findViewById(R.id.upgradeLabel);
        this.textContainer.findViewById(R.id.upgradeArrow);
        this.upgradeTextContainer = this.textContainer.findViewById(R.id.upgradeTextContainer);
        // Embedded mode is decided before the header setup below, which depends on it.
        this.isDialogMode = !(this.parentFragment instanceof ProductsFragment);
        this.footerView.setVisibility(8);
        this.source = "myjio";
        this.upgradeButton.setOnClickListener(new GoProClickListener(this));
        List<ProductInfo> list = this.tiers;
        // Tiers are built here so that the plan list and the empty check below see the same list.
        if (list == null || list.isEmpty()) {
            this.tiers = getTiers();
        }
        this.compactBanner = this.contentView.findViewById(R.id.compactBanner);
        this.compactBanner.setVisibility(8);
        this.iconView = (ImageView) this.headerView.findViewById(R.id.icon);
        this.actionButton = this.headerView.findViewById(R.id.actionButton);
        this.titleView = (TextView) this.headerView.findViewById(R.id.title);
        this.subtitleView = (TextView) this.headerView.findViewById(R.id.subtitle);
        // Embedded mode stretches the content to full width with wrapped height and no margins,
        // hides the header and shows the compact banner with its change plan button.
        if (!this.isDialogMode) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.contentView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.width = -1;
            layoutParams.height = -2;
            this.contentView.setLayoutParams(layoutParams);
            this.headerView.setVisibility(8);
            this.compactBanner.setVisibility(0);
            this.compactBanner.findViewById(R.id.changePlanButton).setOnClickListener(new ChangePlanClickListener(this));
        } else {
            this.headerView.setVisibility(0);
            this.compactBanner.setVisibility(8);
            // A media source shows the item's art, a play icon and the media text colours; any
            // other source uses the plain header.
            if (this.sourceType == 3 && this.item != null) {
                this.headerView.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.mediaHeaderBackground));
                MediaEntity mediaEntity = this.item;
                // For a Media item the first of its multiple tunes becomes the current item, and
                // none is set when that list is empty; any other item must be an ArtistItem for
                // the cast.
                if (mediaEntity instanceof Media) {
                    this.items = ((Media) mediaEntity).getMultipleTunes();
                    List<ArtistItem> list2 = this.items;
                    if (list2 != null && !list2.isEmpty()) {
                        this.currentItem = this.items.get(0);
                    }
                } else {
                    this.currentItem = (ArtistItem) mediaEntity;
                }
                this.iconView.setVisibility(0);
                this.actionButton.setVisibility(0);
                if (StringUtils2.isNotBlank(this.item.getArtUrl())) {
                    SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(), this.item.getArtUrl(), this.iconView, "Random");
                }
                this.actionButton.findViewById(R.id.playIcon).setOnClickListener(new PlayIconClickListener(this));
                this.titleView.setTextColor(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.mediaTitleText));
                this.subtitleView.setTextColor(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.mediaSubtitleText));
            } else {
                this.headerView.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.headerBackground));
                this.iconView.setVisibility(8);
                this.actionButton.setVisibility(8);
                this.titleView.setTextColor(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.dialogText));
                this.subtitleView.setTextColor(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.dialogText));
            }
            ProTier subscriptionProduct = product;
            if (subscriptionProduct != null) {
                ProTier.TierContext tierContext = subscriptionProduct.context;
                // The header is hidden unless the product has a context with a non-blank title.
                if (tierContext == null || !StringUtils2.isNotBlank(tierContext.title)) {
                    this.headerView.setVisibility(8);
                } else {
                    this.titleView.setText(tierContext.title);
                    this.subtitleView.setText(tierContext.description);
                }
            } else {
                this.headerView.setVisibility(8);
            }
        }
        TextView textView = (TextView) this.contentView.findViewById(R.id.heading);
        ProTier subscriptionProduct2 = product;
        if (subscriptionProduct2 != null) {
            textView.setText(subscriptionProduct2.tierTitle);
        } else {
            textView.setVisibility(8);
        }
        this.itemList = (FullLengthListView) this.contentView.findViewById(R.id.benefitsList);
        ProTier subscriptionProduct3 = product;
        ArrayList arrayList = null;
        String str = "";
        // The description is split on newlines, one benefit per line; a blank or missing
        // description leaves the list null and hides all benefit views.
        String str2 = subscriptionProduct3 != null ? subscriptionProduct3.tierDescription : str;
        if (StringUtils2.isNotBlank(str2)) {
            arrayList = new ArrayList(Arrays.asList(str2.split("\n")));
        }
        this.expandButton = this.contentView.findViewById(R.id.expandButton);
        this.moreButton = this.contentView.findViewById(R.id.moreButton);
        if (arrayList != null) {
            // Fewer than three lines hide the expand and more buttons.
            if (arrayList.size() < 3) {
                this.expandButton.setVisibility(8);
                this.moreButton.setVisibility(8);
            } else {
                this.expandButton.setVisibility(0);
                this.moreButton.setVisibility(0);
            }
        }
        this.adapter = new ArrayAdapter<>(this.activity, R.layout.benefitItem, new ArrayList());
        if (arrayList != null) {
            // Show the first three benefits and let the rest be expanded
            if (arrayList.size() > 3) {
                // For five lines, three are shown with a 100 dp fading edge and the expand
                // listener receives all five; exactly three lines show all of them and hide both
                // buttons.
                this.adapter.addAll(arrayList.subList(0, 3));
                this.itemList.setVerticalFadingEdgeEnabled(true);
                this.itemList.setFadingEdgeLength(DisplayUtils.dpToPx(100, JioSaavnSdk.getNonUiAppContext()));
                this.expandButton.setOnClickListener(new TieredProClickListener(this, arrayList));
            } else {
                this.adapter.addAll(arrayList);
                this.expandButton.setVisibility(8);
                this.moreButton.setVisibility(8);
            }
        } else {
            this.itemList.setVisibility(8);
            this.expandButton.setVisibility(8);
            this.moreButton.setVisibility(8);
        }
        this.itemList.setAdapter(this.adapter);
        this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.planList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, 1, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // The plan list shares the tiers list with this dialog.
        this.recyclerView.setAdapter(new PlanListAdapter(this, product, this.tiers));
        List<ProductInfo> list3 = this.tiers;
        // An empty tier list skips to the dismissal below.
        if (list3 != null && !list3.isEmpty()) {
            // Upgrade text applies only when mapTypeToState returns 3; any earlier fetch is
            // cancelled first, so only one result reaches the views.
            if (SubscriptionManager.getInstance().mapTypeToState() == 3) {
                SaavnUtils.cancelTask(this.upgradeTextTask);
                if (SubscriptionManager.getInstance().offerCodes == null) {
                    // INVISIBLE keeps the container's space while the text loads, and the task's
                    // result then fills or hides it.
                    this.upgradeTextContainer.setVisibility(4);
                    this.upgradeTextTask = new UpgradeTextTask(product);
                    this.upgradeTextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    updateUpgradeText(true);
                }
            } else {
                updateUpgradeText(false);
            }
            // selectedIndex must lie within the tiers list here.
            selectedTier = this.tiers.get(this.selectedIndex);
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.eventType = "android:view";
            analyticsEvent.setScreen("tiered_pro_modal");
            // Without a source event the view is logged against the current source; otherwise a
            // payload of tier id, vendor and source type is built and logged with ";top_src:" plus
            // the event's JSON.
            if (sourceEvent == null) {
                SaavnActionHelper.updateCurrentSource(analyticsEvent);
            } else {
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("pro_product", product.tierId);
                    jSONObject.put("vendor", this.source);
                    int i = this.sourceType;
                    if (i != 0) {
                        // source_type stays the empty string when sourceType is 0.
                        str = ProFeatures.getProductName(i);
                    }
                    jSONObject.put("source_type", str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The payload is kept in the static field until the sheet is dismissed.
                pendingPayload = jSONObject.toString();
                analyticsEvent.extraInfo = pendingPayload;
                StringBuilder sourceBuilder = StringBuilderUtil.create(";top_src:");
                sourceBuilder.append(sourceEvent.toJson());
                SaavnActionHelper.logSource(analyticsEvent, sourceBuilder.toString());
            }
            return this.rootView;
        }
        // With no tiers, the analytics state is cleared, the sheet dismisses itself and a toast
        // appears; the inflated view is still returned.
        sourceEvent = null;
        pendingPayload = null;
        dismiss();
        Activity activity = SaavnActivity.currentActivity;
        SaavnUtils.showToast("", JioSaavnSdk.getNonUiAppContext().getResources().getString(R.string.noPlansMessage), 1, 0);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Stopping playback is posted to the current activity's UI thread, and is skipped when
        // there is no current activity.
        super.onDestroy();
        Activity activity = SaavnActivity.currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ApiClient.dataLock.stopPlayback(true, true);
                }
            });
        }
    }

    /**
     * Shows the cached upgrade text for the product's tier id, rendered as HTML; a false flag, no
     * product, no cached entry or blank text hides the container.
     */
    public final void updateUpgradeText(boolean z) {
        View view = this.textContainer;
        // A null textContainer means the view has not been created yet, so there is nothing to
        // update.
        if (view == null) {
            return;
        }
        String str = null;
        if (!z || product == null) {
            this.upgradeTextContainer.setVisibility(8);
            return;
        }
        SubscriptionManager instance = SubscriptionManager.getInstance();
        String str2 = product.tierId;
        if (instance.offerCodes != null && instance.offerCodes.containsKey(str2)) {
            str = instance.offerCodes.get(str2);
        }
        TextView textView = (TextView) this.textContainer.findViewById(R.id.upgradeText);
        if (StringUtils2.isNotBlank(str)) {
            textView.setText(Html.fromHtml(str));
            this.upgradeTextContainer.setVisibility(0);
            return;
        }
        this.upgradeTextContainer.setVisibility(8);
    }
}
