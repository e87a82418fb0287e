/*
 * Holds a parsed audio ad: title, category, expiry and timeout, tracker lists, a linear ad,
 * companion ads and a config block seeded from AdConfigManager. findCompanionAd picks the
 * companion to display. It tries an exact match against the configured companion size first, then
 * falls back to slot ids, and it may insert a resized clone at the front of adList.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DaastAdModel {
    public String adTitle;
    public String category;
    public String description = "";

    public int version = 2;
    public int expires;
    public int timeout = 60;

    public ArrayList<AdEventTracker> clickTrackers = new ArrayList<>();
    public ArrayList<AdEventTracker> impressionList = new ArrayList<>();
    public ArrayList<AdEventTracker> trackingUrls = new ArrayList<>();

    public ArrayList<CompanionAdModelBase> adList = new ArrayList<>();
    public AdModel linearAdModel = new AdModel();
    public AdModelConfig config = new AdModelConfig();
    /**
     * Static, so each findCompanionAd call overwrites the value seen by every instance.
     */
    public static AdConfigManager.AdConfig adConfig;

    public DaastAdModel() {
    }

    @Override
    public String toString() {
        // Reports title, category, expiry, impression trackers and the linear model.
        StringBuilder builder = new StringBuilder();
        builder.append("DaastAdModel [mAdTitle=");
        builder.append(adTitle);
        builder.append(", mCategory=");
        builder.append(category);
        builder.append(", mExpires=");
        builder.append(expires);
        builder.append(", mImpressionList=");
        builder.append(impressionList);
        builder.append(", mLinearAdModel=");
        builder.append(linearAdModel);
        builder.append(", mCompanionAdModelList=");
        builder.append("]");
        return builder.toString();
    }

    public CompanionAdModelBase findCompanionAd(Context context) {
        adConfig = AdConfigManager.getInstance(context).adConfig;
        int total = adList.size();

        // First pass: a companion whose width and height equal adConfig.companionSize x and y is
        // returned as is, without resizing.
        for (int i = 0; i < total; i++) {
            CompanionAdModelBase companionAdModel = adList.get(i);
            if (companionAdModel.width == adConfig.companionSize.x && companionAdModel.height == adConfig.companionSize.y) {
                return companionAdModel;
            }
        }

        // Second pass, reached only when no size matches. Only entries with a slot id are
        // considered, and ids are compared after upper-casing, so case does not matter.
        for (int i = 0; i < total; i++) {
            CompanionAdModelBase companionAdModel = adList.get(i);
            if (companionAdModel.adSlotId != null) {
                String adSlotId = companionAdModel.adSlotId.toUpperCase();
                DebugLog.logInfo("DaastAdModel", "key : COMPANION ,  size: " + AdConfigManager.getInstance(context).getAdSize("COMPANION") + " , adSlotId: " + adSlotId);

                // Ids containing COMPANION go straight to the resize-and-return at the end. Ids
                // containing neither COMPANION nor DYNAMIC are skipped.
                if (!adSlotId.contains("COMPANION")) {

                    if (!adSlotId.contains("DYNAMIC")) {
                        continue;
                    }

                    // Dynamic slots are cloned into a companion slot
                    if (companionAdModel instanceof CompanionAd) {
                        // The clone is relabelled "companion", sized to the configured COMPANION
                        // size and placed at index 0, so it comes before the original in later
                        // searches; it is returned at once.
                        CompanionAd campionAdClone = ((CompanionAd) companionAdModel).clone();
                        campionAdClone.adSlotId = "COMPANION".toLowerCase();
                        campionAdClone.resolveSize(AdConfigManager.getInstance(context).getAdSize("COMPANION"));
                        adList.add(0, campionAdClone);

                        return campionAdClone;

                    }

                }

                // Reached for COMPANION slots and for DYNAMIC slots that are not CompanionAd; the
                // entry itself is resized and returned.
                companionAdModel.resolveSize(AdConfigManager.getInstance(context).getAdSize("COMPANION"));
                return companionAdModel;
            }

        }
        // Null when adList is empty or when no entry matches the size or has a usable slot id.
        return null;
    }


    /**
     * Per-ad defaults: maxAds from AdConfigManager.adWidthThreshold and a 60-second duration. The
     * constructor replaces the tracking offsets with AdConfigManager.adWidths.
     */
    public static class AdModelConfig {

        public int maxAds = AdConfigManager.adWidthThreshold;
        public int durationSeconds = 60;
        public List<Integer> trackingOffsets = new ArrayList<>();
        public String adType = "network_campaign";
        public String adUnitId = "";
        public String campaignId = "";
        public String tagString = "";

        public AdModelConfig() {
            // Plain assignment shares the static list itself, so changes made through either
            // reference are seen through both.
            trackingOffsets = AdConfigManager.adWidths;
        }
    }
}
