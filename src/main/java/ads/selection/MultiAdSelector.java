/*
 * Selects one ad for an ad spot from a JSON campaign tree with tiers named cpd, dd, pgm and prm,
 * and reports the outcome through SelectionListener. getAdDetails3 starts a run: it may prune the
 * tree against session history, picks a campaign by weight from cpd, then dd, then checks pgm
 * through its status URL, then falls back to prm. selectCampaign and selectAd3 validate the
 * campaign and a candidate ad, and requestModStatus fetches an instruction that deletes, skips or
 * accepts it. Rejections add to the caller's skip lists and re-enter selection, deletions and skip
 * expiries go to SharedPreferences, and results leave only through deliverResult.
 */
package ads.selection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.logging.AdUtils;
import app.logging.Logger;
import app.logging.SharedPrefsManager;

import com.galsavik.jioads.adinterfaces.JioAdError;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.network.NetworkTaskListener;
import com.galsavik.jioads.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ads.media.cache.AdRequestModel;
import ads.media.cache.NetworkRequest2;

import callback.AdCallback;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-run state lives in mutable fields that getAdDetails3 does not reset. noCampaignId,
 * allAdsExhausted, lastInstruction and invalidCampaignIds therefore carry over if the same
 * instance starts another selection, and pgmSkipped is only ever set to true. The campaigns tree
 * and both skip lists are passed down the whole call chain and edited in place, so every step sees
 * the removals made by earlier ones.
 */
public final class MultiAdSelector {

    /**
     * Receives the outcome of a selection. On the accept path adJson is the ad's JSON. On the
     * no-campaign, mediation and pgm paths adJson is null, and a pgm result may instead arrive as
     * the campaignId string "pgm_success". deliverResult shows how each argument slot is filled.
     */
    public interface SelectionListener {
        /**
         * Declared to throw JSONException. deliverResult passes it through unchanged, and the
         * network, targeting and pgm callbacks that reach deliverResult rethrow it unchecked
         * through rethrow.
         */
        void onSelectionResult(
                JSONObject adJson,
                JSONObject responseHeaders,
                JSONObject fcapJson,
                JSONObject configJson,
                String campaignId,
                Map<String, String> headers,
                ArrayList<String> skippedAds,
                ArrayList<String> skippedCampaigns,
                String lastInstruction
        ) throws JSONException;
    }

    /**
     * Used for SharedPreferences, AdCache, FcapChecker, network requests and targeting. Only an
     * Activity context enables ad-level targeting in selectAd3.
     */
    private final Context context;
    /**
     * Keyed by ad spot id. filterUsedCampaigns reads each value as [previous campaign id, previous
     * ad id, ArrayList of played ad ids], and a missing key means no history. A shorter array,
     * null slots or another type in slot 2 throws inside filterUsedCampaigns, which logs the error
     * and returns the tree as pruned so far.
     */
    private final HashMap<String, Object[]> sessionMap;
    private final JioAdView.AD_TYPE adType;
    private final HashMap<String, String> metadata;
    /**
     * Only its emptiness matters here. When it is null or empty, ad-level targeting is skipped and
     * the ad goes straight to its status URL check.
     */
    private final String targetingExpression;
    private final boolean isSecure;
    /**
     * Called only from deliverResult, after the shared headers have been adjusted there.
     */
    private final SelectionListener selectionListener;
    private final AdRequestModel adStateListener;
    private final String adspotId;
    private final String ccbString;
    /**
     * Chooses between the store under multiad_pref, keyed by ad spot id, and the bkp copy inside
     * master_config_pref. When false, it also enables the retro duration pass in selectAd3.
     */
    private final boolean isProd;
    /**
     * Nullable, and mutated by deliverResult, which removes or adds the mediation key before
     * passing this same object to the listener. deleteCampaign and getAdDetails3 read it as well:
     * a null value or the presence of the mediation key keeps stored ad spot data from being
     * deleted.
     */
    private final JSONObject responseHeaders;
    private final String packageName;
    /**
     * When true, processCampaignSelection never takes the mediation path and deliverResult never
     * copies the backup mediation value.
     */
    private final boolean skipMediation;
    /**
     * When true, getAdDetails3 sets pgmSkipped. The pgm tier is then never requested, and
     * filterUsedCampaigns drops the pgm node from the tree.
     */
    private final boolean isPgmAdEmpty;
    private final Constants.AdPodVariant adPodVariant;
    /**
     * Together with adPodVariant, decides what happens after a pgm NOACTION reply: the pgm result
     * is either delivered at once or selection continues. The value is searched for the substrings
     * "pgm" and "prm".
     */
    private final String previousCampaignId;

    /**
     * Set by processCampaignSelection from whether a campaign id was found, then read by
     * deliverResult to decide whether to strip the mediation key. Paths that reach deliverResult
     * without passing processCampaignSelection, such as the pgm success path, see the value left
     * by the last run, or false.
     */
    private boolean noCampaignId = false;
    /**
     * Created lazily on the first ad-level targeting check, and only when context is an Activity.
     * It is reused for later checks and reset after each delivery.
     */
    private TargetingWebView targetingEngine;
    /**
     * Set by filterUsedCampaigns when it falls back to a fresh campaign tree from AdCache. Once
     * true it is never cleared: it stops further reloads, which bounds that method's recursion to
     * one level, and it keeps the repeat branch of the -100 case open even when every tier is
     * empty.
     */
    private boolean allAdsExhausted = false;
    /**
     * Once true, the pgm tier is left out for the rest of this instance's life, both in
     * getAdDetails3 and in filterUsedCampaigns.
     */
    private boolean pgmSkipped = false;
    /**
     * Tier label of the accepted result ("cpd", "prm" or "pgm"), passed to the listener. It stays
     * null until an ad or pgm is accepted on this instance.
     */
    private String lastInstruction;

    /**
     * Campaigns rejected for this run because of skip expiry, a failed FCAP check or no ad fitting
     * the duration. They are also added to skippedCampaigns so the weighted picks pass them over.
     * When an ad is accepted they are taken off skippedCampaigns again, so the delivered list
     * leaves them out.
     */
    private final ArrayList<String> invalidCampaignIds = new ArrayList<>();

    public MultiAdSelector(
            Context context,
            HashMap<String, Object[]> sessionMap,
            JioAdView.AD_TYPE adType,
            HashMap<String, String> metadata,
            String targetingExpression,
            boolean isSecure,
            SelectionListener multiAdSelectionListener,
            AdRequestModel adStateListener,
            String adspotId,
            String ccbString,
            boolean isProd,
            JSONObject responseHeaders,
            String packageName,
            boolean skipMediation,
            boolean isPgmAdEmpty,
            Constants.AdPodVariant adPodVariant,
            String previousCampaignId
    ) {
        // These checks throw for a null argument. targetingExpression, adStateListener and
        // responseHeaders are not checked; the first and third are null-tested where they are
        // used.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sessionMap, "sessionMap");
        Intrinsics.checkNotNullParameter(adType, "adType");
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        Intrinsics.checkNotNullParameter(multiAdSelectionListener, "multiAdSelectionListener");
        Intrinsics.checkNotNullParameter(adspotId, "adspotId");
        Intrinsics.checkNotNullParameter(ccbString, "ccbString");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(adPodVariant, "adPodVariant");

        this.context = context;
        this.sessionMap = sessionMap;
        this.adType = adType;
        this.metadata = metadata;
        this.targetingExpression = targetingExpression;
        this.isSecure = isSecure;
        this.selectionListener = multiAdSelectionListener;
        this.adStateListener = adStateListener;
        this.adspotId = adspotId;
        this.ccbString = ccbString;
        this.isProd = isProd;
        this.responseHeaders = responseHeaders;
        this.packageName = packageName;
        this.skipMediation = skipMediation;
        this.isPgmAdEmpty = isPgmAdEmpty;
        this.adPodVariant = adPodVariant;
        this.previousCampaignId = previousCampaignId;
    }

    /**
     * Returns true when the campaign has an ads node and every ad key in it appears in skippedAds.
     * Returns false when the campaign or its ads node is missing. An empty ads node also counts as
     * all skipped, because 0 matches equals 0 ads. filterUsedCampaigns depends on this after it
     * has already deleted played ads, so a campaign emptied that way is reported as exhausted.
     */
    private boolean allAdsSkipped(String campaignId,
                                  JSONObject campaigns,
                                  ArrayList<String> skippedAds) throws JSONException {
        if (campaigns.has(campaignId)) {
            JSONObject campaignElement = campaigns.getJSONObject(campaignId);
            if (campaignElement.has("ads")) {
                JSONObject ads = campaignElement.getJSONObject("ads");
                Iterator<String> itr = ads.keys();
                int count = 0;
                while (itr.hasNext()) {
                    if (skippedAds.contains(itr.next())) {
                        count++;
                    }
                }
                if (count == ads.length()) return true;
            }
        }
        return false;
    }

    /**
     * Picks one campaign id from the tier named campType, leaving out ids in skippedCamps, with
     * probability proportional to each campaign's integer wt. Returns null when the tier is
     * missing, every id is skipped, or the weights sum to zero. A single remaining candidate is
     * returned without reading its weight.
     */
    private String selectCampaignByWeight(String campType,
                                          JSONObject campaigns,
                                          ArrayList<String> skippedCamps) throws JSONException {
        String campaignId = null;
        ArrayList<String> proposedCampaignIds = new ArrayList<>();
        Logger.INSTANCE.debug("selecting campaign from " + campType + " node, isProd: " + isProd);
        JSONObject campaignsObj = null;

        if (campaigns.has(campType)) {
            campaignsObj = campaigns.getJSONObject(campType);
            Iterator<String> itr = campaignsObj.keys();
            while (itr.hasNext()) {
                String campId = itr.next();
                if (!skippedCamps.contains(campId)) {
                    proposedCampaignIds.add(campId);
                }
            }
        }

        if (proposedCampaignIds.isEmpty()) return null;

        if (proposedCampaignIds.size() == 1) {
            Logger.INSTANCE.debug("Single campaign available in " + campType);
            return proposedCampaignIds.get(0);
        }

        if (campaignsObj != null) {
            // Each row holds [id, weight, running total]. Example: weights 2, 3 and 5 give running
            // totals 2, 5 and 10. A draw of 4 from 0 to 9 is first below the total 5, so the
            // second id is returned, and each id has a chance of wt/10.
            String[][] probabilityArray = new String[proposedCampaignIds.size()][3];
            for (String[] strings : probabilityArray) {
                for (int j = 0; j < 3; j++) {
                    strings[j] = "";
                }
            }
            int weightFrom = 0;
            for (int index = 0; index < proposedCampaignIds.size(); index++) {
                String campId = (String) proposedCampaignIds.get(index);
                // getInt throws JSONException when a candidate lacks a numeric wt. The exception
                // propagates out of this method to the caller.
                JSONObject campElement = campaignsObj.getJSONObject(campId);
                probabilityArray[index][0] = campId;
                probabilityArray[index][1] = String.valueOf(campElement.getInt("wt"));
                weightFrom += campElement.getInt("wt");
                probabilityArray[index][2] = String.valueOf(weightFrom);
            }
            Logger.INSTANCE.debug("Probability array: " + Arrays.deepToString(probabilityArray));

            // A zero total skips the draw and returns null. A negative total still reaches
            // nextInt, which throws IllegalArgumentException. With non-negative weights and a
            // positive total the draw is below the last running total, so the loop always returns
            // an id.
            if (weightFrom != 0) {
                // nextInt returns 0 to total minus 1. An id is chosen when the draw is below its
                // running total but not below the previous row's total.
                int random = new Random().nextInt(weightFrom);
                Logger.INSTANCE.debug("Random no for campaign selection: " + random);
                for (String[] strings : probabilityArray) {
                    if (random < Integer.parseInt(strings[2])) {
                        return strings[0];
                    }
                }
            }
        }
        return campaignId;
    }

    /**
     * Chooses between mediation and the normal campaign path. Mediation is chosen only when
     * elapseDuration is positive, no campaign id was found, skipMediation is false and
     * responseHeaders holds the mediation key; the listener then gets all-null ad data. Otherwise
     * the id, which may be empty, goes to selectCampaign, and an empty id falls back to the prm
     * tier there.
     */
    private void processCampaignSelection(String campaignId,
                                          JSONObject campaigns,
                                          ArrayList<String> skippedAd,
                                          ArrayList<String> skippedCampaigns,
                                          long elapseDuration,
                                          int slotPosition,
                                          String type) throws JSONException {
        // Kept in a field because deliverResult, which may be reached much later through
        // callbacks, uses it to decide whether to strip the mediation key.
        noCampaignId = TextUtils.isEmpty(campaignId);
        boolean isMediation = false;
        // With an elapseDuration of 0 or less, mediation is never considered here, even when no
        // campaign was found. selectCampaign then reports "no campaign" itself if prm also yields
        // nothing.
        if (elapseDuration > 0) isMediation = noCampaignId;

        if (isMediation
                && !skipMediation
                && responseHeaders != null
                && responseHeaders.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())) {
            Logger.INSTANCE.debug("Considering mediation ads");
            deliverResult(null, null, null, null, null, skippedAd, skippedCampaigns);
        } else {
            selectCampaign(campaignId, campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition, type);
        }
    }

    /**
     * True only when the ad's config node has fbk equal to the string "1". A missing config or fbk
     * gives false. handleModStatus uses it as the last of its conditions for saving the chosen ad
     * to AdCache.
     */
    private boolean isFallbackAllowed(JSONObject adspotAdObj) throws JSONException {
        if (adspotAdObj.has("config")) {
            Logger.INSTANCE.debug(adspotId + ": locally adding FCR and campaign id to headers");
            JSONObject configObj = adspotAdObj.getJSONObject("config");
            if (configObj.has("fbk")) {
                String fbValue = configObj.getString("fbk");
                return Intrinsics.areEqual(fbValue, "1");
            }
        }
        return false;
    }

    /**
     * Sums the sizes of the ads nodes of every campaign in one tier. A null tier, or a campaign
     * without an ads node, adds 0. filterUsedCampaigns uses the total across tiers to tell a
     * single campaign with several ads from one that holds a single ad.
     */
    private int countAds(JSONObject camps) throws JSONException {
        int i = 0;
        if (camps != null) {
            Iterator<String> itr = camps.keys();
            while (itr.hasNext()) {
                String campId = itr.next();
                JSONObject campElement = camps.getJSONObject(campId);
                if (campElement.has("ads")) {
                    JSONObject ads = campElement.getJSONObject("ads");
                    i += ads.length();
                }
            }
        }
        return i;
    }

    /**
     * Chooses an ad id by comparing its config vd value with the target duration cdur, and returns
     * null when no ad qualifies. Ads without a config node are ignored, and an exact match ends
     * the scan at once. Without retro it keeps the longest ad strictly shorter than cdur. Example:
     * for cdur 30 and ads of 10, 20 and 40, it takes 10, replaces it with 20, skips 40, and
     * returns the 20 one. When two ads have equal lengths, the later one wins.
     */
    private String selectAdByDuration2(JSONObject ads,
                                       String adspotId,
                                       long cdur,
                                       String campaignId,
                                       boolean retro) {
        try {
            String result = null;
            Logger.INSTANCE.debug(adspotId + ": Inside selectAdByDuration()");
            Iterator<String> itr = ads.keys();
            long intermediate = 0;
            while (itr.hasNext()) {
                String tempAdId = itr.next();
                JSONObject jAdObj = ads.getJSONObject(tempAdId);
                if (jAdObj.has("config")) {
                    JSONObject adConfig = jAdObj.getJSONObject("config");
                    if (adConfig.has("vd")
                            && !TextUtils.isEmpty(
                            adConfig.getString("vd")
                    )) {
                        // getInt throws JSONException for a non-numeric vd. The catch below
                        // rethrows it unchecked, and it leaves selectAd3, which makes this call
                        // outside its own try block.
                        int vduration = adConfig.getInt("vd");
                        Logger.INSTANCE.debug(adspotId + ": checking for ad " + tempAdId + " - " + vduration + " secs");
                        if (cdur == vduration) {
                            result = tempAdId;
                            intermediate = vduration;
                            break;
                        }
                        if (!retro) {
                            // Skips ads at or above cdur and ads shorter than the current pick.
                            // intermediate starts at 0, so the first pick can be any ad with a
                            // non-negative vd below cdur.
                            if ((cdur - vduration) <= 0 || (cdur - vduration) > (cdur - intermediate)) {
                                continue;
                            }
                        } else if (intermediate != 0) {
                            if ((cdur - vduration) >= 0 || (cdur - vduration) <= (cdur - intermediate)) {
                                continue;
                            }
                        }
                        intermediate = vduration;
                        result = tempAdId;
                    } else {
                        // An ad whose config lacks a usable vd is taken at once, and intermediate
                        // is set to -1. Without retro, any later ad shorter than cdur replaces it.
                        // In retro mode no later ad does, because cdur is never negative here and
                        // no vd can be both above cdur and below -1.
                        result = tempAdId;
                        intermediate = -1L;
                    }
                }
            }
            if (result != null) {
                Logger.INSTANCE.debug(adspotId + ": searching for duration: " + cdur + ", ad " + result + " selected from campaign :" + campaignId + " (duration " + intermediate + " secs)");
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Prunes the campaign tree before the weighted picks and returns the tree to select from:
     * either the edited input or a fresh copy from AdCache. First it drops skipped campaigns from
     * cpd, dd and prm, and drops pgm when isPGMSkipped. Then, only when sessionMap has history for
     * the ad spot, it removes played and skipped ads, finds campaigns left with empty ads nodes,
     * and removes the previously used campaign or ad where an alternative exists.
     */
    private JSONObject filterUsedCampaigns(String adspotId,
                                           JSONObject campaigns,
                                           ArrayList<String> skippedAds,
                                           ArrayList<String> skippedCampaigns,
                                           boolean isPGMSkipped,
                                           long cdur) {
        // The input object is edited in place. The caller's reference therefore sees these
        // removals even when a different tree is returned.
        JSONObject campaign = campaigns;
        try {
            Logger.INSTANCE.debug(adspotId + ": removing skipped campaigns");
            JSONObject cpdCamps = null;
            JSONObject ddCamps = null;
            JSONObject prmCamps = null;

            if (campaigns.has("cpd")) {
                cpdCamps = campaigns.getJSONObject("cpd");
                for (String campId : skippedCampaigns) {
                    if (cpdCamps.has(campId)) cpdCamps.remove(campId);
                }
            }
            if (campaigns.has("dd")) {
                ddCamps = campaigns.getJSONObject("dd");
                for (String campId : skippedCampaigns) {
                    if (ddCamps.has(campId)) ddCamps.remove(campId);
                }
            }
            // The pgm node is removed here as a whole; it is never filtered per campaign.
            if (campaigns.has("pgm") && isPGMSkipped) {
                campaigns.remove("pgm");
            }
            if (campaigns.has("prm")) {
                prmCamps = campaigns.getJSONObject("prm");
                for (String campId : skippedCampaigns) {
                    if (prmCamps.has(campId)) prmCamps.remove(campId);
                }
            }

            Logger.INSTANCE.debug(adspotId + ": filtering out using session map");
            // Without a session entry, only the skipped-campaign removal above applies, and the
            // input is returned.
            if (sessionMap.containsKey(adspotId)) {
                Object[] sessionAdDetails = sessionMap.get(adspotId);
                if (sessionAdDetails != null) {
                    // toString on a null slot throws NullPointerException, which lands in the
                    // catch at the end of this method.
                    String prevCampId = sessionAdDetails[0].toString();
                    String prevAdId = sessionAdDetails[1].toString();
                    @SuppressWarnings("unchecked")
                    ArrayList<String> adsPlayed = (ArrayList<String>) sessionAdDetails[2];

                    ArrayList<String> campsRestricted = new ArrayList<>();
                    String prevAds = Arrays.toString(adsPlayed.toArray());
                    Logger.INSTANCE.debug(adspotId + ": previous used campaign: " + prevCampId + ", previous used ad: " + prevAdId + ", used ads: " + prevAds);

                    // Ads already played in this session and ads skipped in this run are removed
                    // alike. The LinkedHashSet drops ids that appear in both lists.
                    Set<String> restrAdIds = new LinkedHashSet<>(adsPlayed);
                    restrAdIds.addAll(skippedAds);

                    if (cpdCamps != null) {
                        Iterator<String> itr = cpdCamps.keys();
                        while (itr.hasNext()) {
                            String campId = itr.next();
                            JSONObject camp = cpdCamps.getJSONObject(campId);
                            if (camp.has("ads")) {
                                JSONObject ads = camp.getJSONObject("ads");
                                for (String adId : restrAdIds) {
                                    if (ads.has(adId)) ads.remove(adId);
                                }
                            }
                        }
                    }
                    if (ddCamps != null) {
                        Iterator<String> itr = ddCamps.keys();
                        while (itr.hasNext()) {
                            String campId = itr.next();
                            JSONObject camp = ddCamps.getJSONObject(campId);
                            if (camp.has("ads")) {
                                JSONObject ads = camp.getJSONObject("ads");
                                for (String adId : restrAdIds) {
                                    if (ads.has(adId)) ads.remove(adId);
                                }
                            }
                        }
                    }
                    if (prmCamps != null) {
                        Iterator<String> itr = prmCamps.keys();
                        while (itr.hasNext()) {
                            String campId = itr.next();
                            JSONObject camp = prmCamps.getJSONObject(campId);
                            if (camp.has("ads")) {
                                JSONObject ads = camp.getJSONObject("ads");
                                for (String adId : restrAdIds) {
                                    if (ads.has(adId)) ads.remove(adId);
                                }
                            }
                        }
                    }

                    // This runs after the removals above, so no remaining ad is in adsPlayed.
                    // allAdsSkipped is therefore true only for campaigns whose ads node is now
                    // empty. Campaigns with no ads node at all are never counted as restricted.
                    if (cpdCamps != null) {
                        Iterator<String> itr = cpdCamps.keys();
                        while (itr.hasNext()) {
                            String campId = itr.next();
                            if (allAdsSkipped(campId, cpdCamps, adsPlayed)) campsRestricted.add(campId);
                        }
                    }
                    if (ddCamps != null) {
                        Iterator<String> itr = ddCamps.keys();
                        while (itr.hasNext()) {
                            String campId = itr.next();
                            if (allAdsSkipped(campId, ddCamps, adsPlayed)) campsRestricted.add(campId);
                        }
                    }
                    if (prmCamps != null) {
                        Iterator<String> itr = prmCamps.keys();
                        while (itr.hasNext()) {
                            String campId = itr.next();
                            if (allAdsSkipped(campId, prmCamps, adsPlayed)) campsRestricted.add(campId);
                        }
                    }

                    Logger.INSTANCE.debug(adspotId + ": exhausted campaigns identified");
                    // Counted before restricted campaigns are removed, so campaignCount minus
                    // campsRestricted.size() is the number of campaigns that still have ads or
                    // have no ads node. Example: three campaigns with one emptied give 2, which is
                    // enough to remove the previous campaign.
                    int campaignCount = 0;
                    if (cpdCamps != null) campaignCount += cpdCamps.length();
                    if (ddCamps != null) campaignCount += ddCamps.length();
                    if (prmCamps != null) campaignCount += prmCamps.length();

                    // A cdur of -100 takes the branch the log calls the infinite case. There,
                    // emptied campaigns are removed, and the inventory is reloaded from AdCache
                    // once nothing is left. Any other value takes the finite branch further down.
                    if (cdur == -100L) {
                        for (String campId : campsRestricted) {
                            if (cpdCamps != null && cpdCamps.has(campId)) {
                                cpdCamps.remove(campId);
                            } else if (ddCamps != null && ddCamps.has(campId)) {
                                ddCamps.remove(campId);
                            } else if (prmCamps != null && prmCamps.has(campId)) {
                                prmCamps.remove(campId);
                            }
                        }

                        // Something is still playable: a non-empty tier, an unskipped pgm node, or
                        // an earlier reload. The previous campaign is removed only when at least
                        // two usable campaigns remain, so a lone remaining campaign can play
                        // again.
                        if ((cpdCamps != null && cpdCamps.length() != 0)
                                || (ddCamps != null && ddCamps.length() != 0)
                                || (prmCamps != null && prmCamps.length() != 0)
                                || (!isPGMSkipped && campaigns.has("pgm"))
                                || allAdsExhausted) {
                            if ((campaignCount - campsRestricted.size()) > 1) {
                                if (cpdCamps != null && cpdCamps.has(prevCampId)) {
                                    cpdCamps.remove(prevCampId);
                                } else if (ddCamps != null && ddCamps.has(prevCampId)) {
                                    ddCamps.remove(prevCampId);
                                } else if (prmCamps != null && prmCamps.has(prevCampId)) {
                                    prmCamps.remove(prevCampId);
                                }
                            }
                        } else {
                            // Nothing is left, so selection restarts from a fresh tree. Because
                            // allAdsExhausted is never cleared, later passes take the branch above
                            // even with every tier empty, so this reload happens at most once per
                            // instance.
                            allAdsExhausted = true;
                            Logger.INSTANCE.debug(adspotId + ": infinite case, all ads exhausted (isProd:" + isProd + ") repeating");
                            campsRestricted.clear();
                            AdCache adCache = AdCache.Instance;
                            // The reload replaces the pruned tree entirely. Only the pgm removal
                            // is repeated on it; the skip lists are cleared below instead.
                            JSONObject campsReset = adCache.getCampaigns(context, adspotId, isProd, packageName);

                            // If AdCache returns no tree, the pruned input is returned, possibly
                            // with every tier now empty.
                            if (campsReset != null) {
                                JSONObject cpdNode = campsReset.has("cpd")
                                    ? campsReset.getJSONObject("cpd")
                                    : null;
                                JSONObject ddNode = campsReset.has("dd")
                                    ? campsReset.getJSONObject("dd")
                                    : null;
                                if (campsReset.has("pgm") && isPGMSkipped) {
                                    campsReset.remove("pgm");
                                }
                                JSONObject prmNode = campsReset.has("prm")
                                    ? campsReset.getJSONObject("prm")
                                    : null;

                                // pgm is not counted here. With more than one campaign in the
                                // fresh tree, the previous campaign is removed. With one campaign
                                // holding more than one ad, only the previous ad is removed from
                                // it. Example: one campaign with ads a and b, where b played last,
                                // leaves only a. A single ad is left in place and can repeat.
                                int campaignResCount = 0;
                                campaignResCount += (cpdNode == null) ? 0 : cpdNode.length();
                                campaignResCount += (ddNode == null) ? 0 : ddNode.length();
                                campaignResCount += (prmNode == null) ? 0 : prmNode.length();

                                int adsCount = countAds(cpdNode) + countAds(ddNode) + countAds(prmNode);

                                if (campaignResCount > 1) {
                                    Logger.INSTANCE.debug(adspotId + ": infinite case, multiple campaigns available removing last used: " + prevCampId);
                                    if (cpdNode != null && cpdNode.has(prevCampId)) {
                                        cpdNode.remove(prevCampId);
                                    } else if (ddNode != null && ddNode.has(prevCampId)) {
                                        ddNode.remove(prevCampId);
                                    } else if (prmNode != null && prmNode.has(prevCampId)) {
                                        prmNode.remove(prevCampId);
                                    }
                                } else if (adsCount > 1) {
                                    Logger.INSTANCE.debug(adspotId + ": infinite case, single campaign with multiple ads available removing last used: " + prevAdId);
                                    JSONObject lastPlayedCamp = null;
                                    if (cpdNode != null && cpdNode.has(prevCampId)) {
                                        lastPlayedCamp = cpdNode.getJSONObject(prevCampId);
                                    } else if (ddNode != null && ddNode.has(prevCampId)) {
                                        lastPlayedCamp = ddNode.getJSONObject(prevCampId);
                                    } else if (prmNode != null && prmNode.has(prevCampId)) {
                                        lastPlayedCamp = prmNode.getJSONObject(prevCampId);
                                    }
                                    if (lastPlayedCamp != null && lastPlayedCamp.has("ads")) {
                                        JSONObject lastPlayedAds = lastPlayedCamp.getJSONObject("ads");
                                        if (lastPlayedAds.has(prevAdId)) lastPlayedAds.remove(prevAdId);
                                    }
                                }

                                // The caller's skip lists are cleared in place, so ads and
                                // campaigns skipped earlier in this run become eligible again.
                                // AdCache.resetSession is then called for the ad spot before the
                                // fresh tree is returned.
                                skippedAds.clear();
                                skippedCampaigns.clear();
                                AdCache.Instance.resetSession(adspotId, isProd, context, packageName);
                                campaign = campsReset;
                            }
                        }
                    } else if ((campaignCount - campsRestricted.size()) > 1) {
                        Logger.INSTANCE.debug(adspotId + ": finite case, multiple campaigns available removing last used: " + prevCampId);
                        if (cpdCamps != null && cpdCamps.has(prevCampId)) {
                            cpdCamps.remove(prevCampId);
                        } else if (ddCamps != null && ddCamps.has(prevCampId)) {
                            ddCamps.remove(prevCampId);
                        } else if (prmCamps != null && prmCamps.has(prevCampId)) {
                            prmCamps.remove(prevCampId);
                        }
                    } else {
                        Logger.INSTANCE.debug("only single campaign available");
                        // Reloads only when every tier is empty, pgm is unavailable and no reload
                        // has happened yet. allAdsExhausted is set before the recursive call, so
                        // the nested call cannot reach this reload again, and the recursion is at
                        // most one level deep.
                        if ((cpdCamps == null || cpdCamps.length() == 0)
                                && (ddCamps == null || ddCamps.length() == 0)
                                && (prmCamps == null || prmCamps.length() == 0)
                                && (isPGMSkipped || !campaigns.has("pgm"))
                                && !allAdsExhausted) {
                            Logger.INSTANCE.debug("filtering to check if any ad available in last campaign");
                            allAdsExhausted = true;
                            JSONObject compareCamps = AdCache.Instance.getCampaigns(context, adspotId, isProd, packageName);
                            if (compareCamps != null) {
                                return filterUsedCampaigns(adspotId, compareCamps, skippedAds, skippedCampaigns, isPGMSkipped, cdur);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed session entry, is logged, and the tree is
            // returned as pruned up to that point.
            Logger.INSTANCE.error(adspotId + ": exception while filtering out used campaign for b2b:  " + AdUtils.stackTraceOf(e));
        }
        return campaign;
    }

    /**
     * Looks up a campaign id in the cpd, dd and prm tiers, in that order, and returns the first
     * match or null. An id present in more than one tier resolves to the earliest of those tiers.
     */
    private JSONObject findCampaignNode(JSONObject campData, String campaignId) throws JSONException {
        if (campData.has("cpd")
                && campData.getJSONObject("cpd").has(campaignId)) {
            return campData.getJSONObject("cpd").getJSONObject(campaignId);
        } else if (campData.has("dd")
                && campData.getJSONObject("dd").has(campaignId)) {
            return campData.getJSONObject("dd").getJSONObject(campaignId);
        } else if (campData.has("prm")
                && campData.getJSONObject("prm").has(campaignId)) {
            return campData.getJSONObject("prm").getJSONObject(campaignId);
        }
        return null;
    }

    /**
     * Writes skexpiry on the ad when adId is non-empty, or on the campaign when adId is an empty
     * string. A null adId writes nothing. campaignId is looked up inside the cpd, dd or prm tier
     * under "cmps".
     */
    private JSONObject setSkipExpiry(JSONObject adSpotObj,
                                     String campaignId,
                                     String adId,
                                     long seconds) throws JSONException {
        // Changes are made in place on the node that is found, so the caller's enclosing JSON
        // already holds them, and the returned object is the argument itself. A campaign or ad
        // that cannot be found leaves everything unchanged.
        if (adId != null && adSpotObj.has("cmps")) {
            JSONObject campaignsObj = adSpotObj.getJSONObject("cmps");
            JSONObject campObj = findCampaignNode(campaignsObj, campaignId);
            if (campObj != null) {
                if (!TextUtils.isEmpty(adId)) {
                    if (campObj.has("ads")) {
                        JSONObject adsObj = campObj.getJSONObject("ads");
                        if (adsObj.has(adId)) {
                            JSONObject adObj = adsObj.getJSONObject(adId);
                            adObj.put("skexpiry", seconds);
                        }
                    }
                } else {
                    campObj.put("skexpiry", seconds);
                }
            }
        }
        return adSpotObj;
    }

    /**
     * Persists a skip expiry into the stored ad spot JSON. Production data lives in multiad_pref
     * under the ad spot id. Otherwise, the bkp node of the ad spot inside master_config_pref,
     * under "master_config_" plus the package name, is edited. Nothing is written when the ad spot
     * id or the stored string is empty.
     */
    private void storeSkipExpiry(Context context,
                                 String adspotId,
                                 String campaignId,
                                 String adId,
                                 boolean isProd,
                                 long seconds) throws JSONException {
        if (!TextUtils.isEmpty(adspotId)) {
            JSONObject adSpotJSONObj;
            if (isProd) {
                SharedPreferences mAdPrefs = SharedPrefsManager.INSTANCE.getPrefs(
                        context,
                        "multiad_pref"
                );
                String strJSONObj = mAdPrefs.getString(adspotId, "");
                if (!TextUtils.isEmpty(strJSONObj)) {
                    JSONObject mainJSONObj = new JSONObject(strJSONObj);
                    JSONObject asi = mainJSONObj.optJSONObject("asi");
                    // The stored JSON may hold the ad spot under asi.<adspotId> or at its top
                    // level. Whichever node is edited, the whole outer object is written back.
                    setSkipExpiry(asi != null && asi.has(adspotId) ? asi.getJSONObject(adspotId) : mainJSONObj,
                            campaignId, adId, seconds);
                    SharedPreferences.Editor editor = mAdPrefs.edit();
                    // apply writes asynchronously. In deleteCampaign and deleteAd, by contrast,
                    // the result of commit decides whether further deletion happens.
                    if (editor != null) editor.putString(adspotId, mainJSONObj.toString()).apply();
                }
            } else {
                SharedPreferences mAdPrefs = SharedPrefsManager.INSTANCE.getPrefs(
                        context,
                        "master_config_pref"
                );
                String strJSONObj = mAdPrefs.getString("master_config_" + packageName, "");
                if (!TextUtils.isEmpty(strJSONObj)) {
                    JSONObject mainJSONObj = new JSONObject(strJSONObj);
                    if (mainJSONObj.has("asi")) {
                        JSONObject adspotItemObj = mainJSONObj.getJSONObject("asi");
                        if (adspotItemObj.has(adspotId)) {
                            JSONObject adSpotObject = adspotItemObj.getJSONObject(adspotId);
                            if (adSpotObject.has("bkp")) {
                                JSONObject backupAdObj = adSpotObject.getJSONObject("bkp");
                                adSpotJSONObj = setSkipExpiry(backupAdObj, campaignId, adId, seconds);
                                // setSkipExpiry has already edited bkp in place, so this put
                                // stores the same object again before the outer JSON is saved.
                                adSpotObject.put("bkp", adSpotJSONObj);
                                SharedPreferences.Editor editor = mAdPrefs.edit();
                                if (editor != null) editor.putString(
                                        "master_config_" + packageName,
                                        mainJSONObj.toString()
                                ).apply();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes one campaign, or the pgm node when isPGM is true, from the stored ad spot JSON, and
     * drops the whole ad spot entry when nothing is left. In production it searches dd, then prm.
     * The pgm node is removed only when the id is empty or not found there, as in the call from
     * requestPgmStatus with a null id. The non-production path edits the bkp copy and checks dd,
     * then pgm, then prm.
     */
    private void deleteCampaign(Context context,
                                String adspotId,
                                String campaignId,
                                boolean isProd,
                                boolean isPGM) throws JSONException {
        if (!isPGM) Logger.INSTANCE.debug(adspotId + ": deleting campaign: " + campaignId);

        if (isProd) {
            SharedPreferences mAdPrefs = SharedPrefsManager.INSTANCE.getPrefs(
                    context,
                    "multiad_pref"
            );
            String strJSONObj = mAdPrefs.getString(adspotId, "");
            if (!TextUtils.isEmpty(strJSONObj)) {
                JSONObject adspotObj = new JSONObject(strJSONObj);
                if (adspotObj.has("asi")
                        && adspotObj.getJSONObject("asi").has(adspotId)) {
                    JSONObject adspotData = adspotObj.getJSONObject("asi").getJSONObject(adspotId);
                    if (adspotData.has("cmps")) {
                        JSONObject adspotCampaignObj = adspotData.getJSONObject("cmps");
                        JSONObject campaignsObj = null;
                        if (!TextUtils.isEmpty(campaignId)
                                && adspotCampaignObj.has("dd")
                                && adspotCampaignObj.getJSONObject("dd").has(campaignId)) {
                            campaignsObj = adspotCampaignObj.getJSONObject("dd");
                        } else if (!TextUtils.isEmpty(campaignId)
                                && adspotCampaignObj.has("prm")
                                && adspotCampaignObj.getJSONObject("prm").has(campaignId)) {
                            campaignsObj = adspotCampaignObj.getJSONObject("prm");
                        } else if (adspotCampaignObj.has("pgm") && isPGM) {
                            Logger.INSTANCE.debug("Deleting PGM node from PROD ad as DC instruction came");
                            adspotCampaignObj.remove("pgm");
                        }

                        if (!TextUtils.isEmpty(campaignId) && campaignsObj != null && campaignsObj.has(campaignId)) {
                            campaignsObj.remove(campaignId);
                        }

                        // commit is synchronous, and its result gates the cleanup. The ad spot
                        // entry is removed only after a successful write, when dd and prm are
                        // missing or empty, pgm is gone, and responseHeaders exists without the
                        // mediation key. A null responseHeaders therefore keeps the entry.
                        if (mAdPrefs.edit()
                                .putString(adspotId, adspotObj.toString())
                                .commit()
                                && (!adspotCampaignObj.has("dd")
                                || (adspotCampaignObj.has("dd")
                                && adspotCampaignObj.getJSONObject("dd").length() < 1))
                                && (!adspotCampaignObj.has("prm")
                                || (adspotCampaignObj.has("prm")
                                && adspotCampaignObj.getJSONObject("prm").length() < 1))
                                && !adspotCampaignObj.has("pgm")
                                && (responseHeaders != null
                                && !responseHeaders.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader()))) {
                            deleteAdspotData(context, adspotId, isProd);
                        }
                    }
                }
            }
        } else {
            SharedPreferences mAdPrefs = SharedPrefsManager.INSTANCE.getPrefs(
                    context,
                    "master_config_pref"
            );
            String strJSONObj = mAdPrefs.getString("master_config_" + packageName, "");
            if (strJSONObj != null) {
                JSONObject masterJSONObj = new JSONObject(strJSONObj);
                if (masterJSONObj.has("asi")) {
                    JSONObject adspotItemObj = masterJSONObj.optJSONObject("asi");
                    if (adspotItemObj != null && adspotItemObj.has(adspotId)) {
                        JSONObject adspotObj = adspotItemObj.getJSONObject(adspotId);
                        if (adspotObj.has("bkp")) {
                            JSONObject backupAdspotObj = adspotObj.getJSONObject("bkp");
                            if (backupAdspotObj.has("cmps")) {
                                JSONObject adspotCampaignObj = backupAdspotObj.getJSONObject("cmps");
                                JSONObject campaignsObj = null;
                                String selectedCampaignKey = null;
                                if (adspotCampaignObj.has("dd")
                                        && adspotCampaignObj.getJSONObject("dd").has(campaignId)) {
                                    campaignsObj = adspotCampaignObj.getJSONObject("dd");
                                    selectedCampaignKey = "dd";
                                } else if (adspotCampaignObj.has("pgm") && isPGM) {
                                    Logger.INSTANCE.debug("Deleting PGM node from backup ad as DC instruction came");
                                    adspotCampaignObj.remove("pgm");
                                } else if (adspotCampaignObj.has("prm")
                                        && adspotCampaignObj.getJSONObject("prm").has(campaignId)) {
                                    campaignsObj = adspotCampaignObj.getJSONObject("prm");
                                    selectedCampaignKey = "prm";
                                }

                                if (campaignsObj != null && campaignsObj.has(campaignId)) {
                                    campaignsObj.remove(campaignId);
                                }
                                // A dd or prm tier emptied by the removal is itself removed from
                                // the bkp copy. When pgm was removed instead, campaignsObj stays
                                // null and nothing more is dropped.
                                if (campaignsObj != null && campaignsObj.length() < 1) {
                                    adspotCampaignObj.remove(selectedCampaignKey);
                                }

                                SharedPreferences.Editor editor = mAdPrefs.edit();
                                boolean status = editor != null && editor.putString(
                                        "master_config_" + packageName,
                                        masterJSONObj.toString()
                                ).commit();

                                if (status
                                        && (!adspotCampaignObj.has("dd")
                                        || (adspotCampaignObj.has("dd")
                                        && adspotCampaignObj.getJSONObject("dd").length() < 1))
                                        && (!adspotCampaignObj.has("prm")
                                        || (adspotCampaignObj.has("prm")
                                        && adspotCampaignObj.getJSONObject("prm").length() < 1))
                                        && !adspotCampaignObj.has("pgm")
                                        && (responseHeaders != null
                                        && !responseHeaders.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader()))) {
                                    // deleteAdspotData only acts in production, so in this branch
                                    // the call only logs.
                                    deleteAdspotData(context, adspotId, isProd);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the whole stored entry for the ad spot from multiad_pref. With a null context, or
     * outside production, it only logs.
     */
    private void deleteAdspotData(Context context, String adspotId, boolean isProd) {
        Logger.INSTANCE.debug(adspotId + ": deleting adspot prod data");
        if (context != null && isProd) {
            SharedPrefsManager.INSTANCE.removePref(context, "multiad_pref", adspotId);
        }
    }

    /**
     * Removes one ad from its campaign in the stored JSON, looking only in the dd and prm tiers.
     * Production data under multiad_pref is edited; otherwise the bkp copy in master_config_pref
     * is. When the write succeeds and the campaign has no ads left, deleteCampaign removes the
     * campaign, which may in turn drop the ad spot entry.
     */
    private void deleteAd(String adspotId,
                          String campaignId,
                          String adId,
                          Context context,
                          boolean isProd) throws JSONException {
        Logger.INSTANCE.debug(adspotId + ": deleting ad : " + adId + " in campaign " + campaignId);

        if (isProd) {
            SharedPreferences mAdPrefs = SharedPrefsManager.INSTANCE.getPrefs(
                    context,
                    "multiad_pref"
            );
            String strJSONObj = mAdPrefs.getString(adspotId, "");
            if (!TextUtils.isEmpty(strJSONObj)) {
                JSONObject adspotObj = new JSONObject(strJSONObj);
                if (adspotObj.has("asi")
                        && adspotObj.getJSONObject("asi").has(adspotId)) {
                    JSONObject adspotObject = adspotObj.getJSONObject("asi").getJSONObject(adspotId);
                    if (adspotObject.has("cmps")) {
                        JSONObject adspotCampaignObj = adspotObject.getJSONObject("cmps");
                        JSONObject campaignObj = null;
                        if (adspotCampaignObj.has("dd")
                                && adspotCampaignObj.getJSONObject("dd").has(campaignId)) {
                            campaignObj = adspotCampaignObj.getJSONObject("dd")
                                    .getJSONObject(campaignId);
                        } else if (adspotCampaignObj.has("prm")
                                && adspotCampaignObj.getJSONObject("prm").has(campaignId)) {
                            campaignObj = adspotCampaignObj.getJSONObject("prm")
                                    .getJSONObject(campaignId);
                        }

                        if (campaignObj != null && campaignObj.has("ads")) {
                            JSONObject adsObj = campaignObj.getJSONObject("ads");
                            if (adsObj.has(adId)) adsObj.remove(adId);

                            // deleteCampaign reads the stored JSON again, so this commit must
                            // succeed before it runs. The campaign's now-empty ads node is what
                            // triggers that call.
                            if (mAdPrefs.edit()
                                    .putString(adspotId, adspotObj.toString())
                                    .commit()
                                    && adsObj.length() < 1) {
                                deleteCampaign(context, adspotId, campaignId, isProd, false);
                            }
                        }
                    }
                }
            }
        } else {
            SharedPreferences mAdPrefs = SharedPrefsManager.INSTANCE.getPrefs(
                    context,
                    "master_config_pref"
            );
            String strJSONObj = mAdPrefs.getString("master_config_" + packageName, "");
            if (strJSONObj != null) {
                JSONObject masterJSONObj = new JSONObject(strJSONObj);
                if (masterJSONObj.has("asi")) {
                    JSONObject adspotItemObj = masterJSONObj.optJSONObject("asi");
                    if (adspotItemObj != null && adspotItemObj.has(adspotId.trim())) {
                        JSONObject adspotObj = adspotItemObj.getJSONObject(adspotId);
                        if (adspotObj.has("bkp")) {
                            JSONObject backupAdspotObj = adspotObj.getJSONObject("bkp");
                            if (backupAdspotObj.has("cmps")) {
                                JSONObject adspotCampaignObj = backupAdspotObj.getJSONObject("cmps");
                                JSONObject campaignObj = null;
                                if (adspotCampaignObj.has("dd")
                                        && adspotCampaignObj.getJSONObject("dd").has(campaignId)) {
                                    campaignObj = adspotCampaignObj.getJSONObject("dd")
                                            .getJSONObject(campaignId);
                                } else if (adspotCampaignObj.has("prm")
                                        && adspotCampaignObj.getJSONObject("prm").has(campaignId)) {
                                    campaignObj = adspotCampaignObj.getJSONObject("prm")
                                            .getJSONObject(campaignId);
                                }

                                if (campaignObj != null && campaignObj.has("ads")) {
                                    JSONObject adsObj = campaignObj.getJSONObject("ads");
                                    if (adsObj.has(adId)) adsObj.remove(adId);

                                    SharedPreferences.Editor editor = mAdPrefs.edit();
                                    boolean success = false;
                                    if (editor != null) {
                                        success = editor.putString(
                                                "master_config_" + packageName,
                                                masterJSONObj.toString()
                                        ).commit();
                                    }
                                    if (success && adsObj.length() < 1) {
                                        deleteCampaign(context, adspotId, campaignId, isProd, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts on the instruction array returned by an ad's status URL. Only the first element's
     * action and expiry are read, and the action is upper-cased with the default locale. DA and SA
     * drop the ad and retry selectAd3 within the same campaign. DC and SC drop the campaign and
     * restart getAdDetails3. NOACTION accepts the ad and delivers it. Anything else, including a
     * missing action or an empty array, skips the ad like SA without an expiry.
     */
    private void handleModStatus(String responseInstruction,
                                 String adId,
                                 JSONObject adObj,
                                 JSONObject fcapAds,
                                 JSONObject campaigns,
                                 String campaignId,
                                 ArrayList<String> skippedCampaigns,
                                 ArrayList<String> skippedAds,
                                 long elapseDuration,
                                 JSONObject fcapJSON,
                                 JSONObject fcapCampaignConfig,
                                 int slotPosition,
                                 String type) throws JSONException {
        Logger.INSTANCE.debug(adspotId + ": instruction for " + adId + " is: " + responseInstruction);
        // An empty instruction string skips the ad without reading any action.
        if (!TextUtils.isEmpty(responseInstruction)) {
            // new JSONArray throws JSONException when the text is not an array. The exception
            // leaves this method, and the network callback rethrows it.
            JSONArray response = new JSONArray(responseInstruction);
            String action = null;
            String expiry = null;
            if (response.length() > 0) {
                JSONObject returnStatus = response.getJSONObject(0);
                if (returnStatus.has("action")) {
                    action = returnStatus.getString("action");
                }
                if (returnStatus.has("expiry")) {
                    expiry = returnStatus.getString("expiry");
                }
            }

            String normalizedAction = null;
            if (action != null) {
                Locale locale = Locale.getDefault();
                normalizedAction = action.toUpperCase(locale);
            }

            if (normalizedAction != null) {
                // Each case also compares with equals, so a string that only shares a hash code
                // falls to the break and then to the unexpected-value path below.
                switch (normalizedAction.hashCode()) {
                    case 2173:
                        if (normalizedAction.equals("DA")) {
                            // Deleting from storage needs a context, but the ad is skipped for
                            // this run either way.
                            if (context != null) deleteAd(adspotId, campaignId, adId, context, isProd);
                            skippedAds.add(adId);
                            Logger.INSTANCE.debug(adspotId + ": deleted ad: " + adId + " in campaign " + campaignId);
                            selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                            return;
                        }
                        break;
                    case 2175:
                        if (normalizedAction.equals("DC")) {
                            if (context != null) deleteCampaign(context, adspotId, campaignId, isProd, false);
                            skippedCampaigns.add(campaignId);
                            Logger.INSTANCE.debug(adspotId + ": deleted campaign: " + campaignId);
                            // A dropped campaign restarts campaign selection from the top. Its id
                            // in skippedCampaigns keeps it out of the weighted picks.
                            getAdDetails3(campaigns, skippedAds, skippedCampaigns, elapseDuration, slotPosition);
                            return;
                        }
                        break;
                    case 2638:
                        if (normalizedAction.equals("SA")) {
                            skippedAds.add(adId);
                            if (!TextUtils.isEmpty(expiry)) {
                                try {
                                    // expiry is parsed as an absolute time in milliseconds and
                                    // compared with the current epoch milliseconds. A value at or
                                    // before now is not stored, and a non-numeric value throws
                                    // NumberFormatException, which the catch below logs. In both
                                    // cases the ad is still skipped for this run.
                                    long value = expiry != null ? Long.parseLong(expiry) : 0L;
                                    Calendar mCalendar = Calendar.getInstance();
                                    long currentTime = mCalendar.getTimeInMillis();
                                    if (context != null && value > currentTime) {
                                        storeSkipExpiry(context, adspotId, campaignId, adId, isProd, value);
                                    }
                                } catch (Exception e) {
                                    Logger.INSTANCE.error("Exception in storing skip expiry for ad: " + e.getMessage());
                                }
                            }
                            Logger.INSTANCE.debug(adspotId + ": skipping ad: " + adId + " in campaign " + campaignId);
                            selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                            return;
                        }
                        break;
                    case 2640:
                        if (normalizedAction.equals("SC")) {
                            skippedCampaigns.add(campaignId);
                            if (!TextUtils.isEmpty(expiry)) {
                                try {
                                    long value = expiry != null ? Long.parseLong(expiry) : 0L;
                                    Calendar mCalendar = Calendar.getInstance();
                                    long currentTime = mCalendar.getTimeInMillis();
                                    if (context != null && value > currentTime) {
                                        // An empty adId makes setSkipExpiry write skexpiry on the
                                        // campaign node instead of on an ad.
                                        storeSkipExpiry(context, adspotId, campaignId, "", isProd, value);
                                    }
                                } catch (Exception e) {
                                    Logger.INSTANCE.error("Exception in storing skip expiry for campaign: " + e.getMessage());
                                }
                            }
                            Logger.INSTANCE.debug(adspotId + ": skipping campaign: " + campaignId);
                            getAdDetails3(campaigns, skippedAds, skippedCampaigns, elapseDuration, slotPosition);
                            return;
                        }
                        break;
                    case 1818912567:
                        if (normalizedAction.equals("NOACTION")) {
                            // The chosen ad is saved to AdCache when a duration or slot position
                            // is in play (the -100 values included) or when the ad's config allows
                            // fallback. Otherwise the ad is delivered without being saved.
                            if (elapseDuration > -1
                                    || elapseDuration == -100L
                                    || slotPosition > 0
                                    || slotPosition == -100
                                    || isFallbackAllowed(adObj)) {
                                AdCache.Instance.saveSelectedAd(adspotId, campaignId, adId);
                            }
                            // type is "cpd" when the campaign came from the cpd tier, and "prm"
                            // for campaigns picked in the dd step or the prm step, as set in
                            // getAdDetails3.
                            lastInstruction = type;

                            // The accepted ad's own config gets the FCAP rules, campaign id and ad
                            // id under the response-header key names, so they travel with the ad
                            // JSON to the listener.
                            if (adObj.has("config")) {
                                Logger.INSTANCE.debug(adspotId + ": locally adding FCR and campaign id to headers");
                                JSONObject configObj = adObj.getJSONObject("config");
                                if (fcapJSON != null) {
                                    configObj.put(Constants.ResponseHeaderKeys.Jio_FCAP_MAP.getResponseHeader(), fcapJSON);
                                }
                                configObj.put(Constants.ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID.getResponseHeader(), campaignId);
                                configObj.put(Constants.ResponseHeaderKeys.JIO_AD_ID.getResponseHeader(), adId);
                                adObj.put("config", configObj);
                            }

                            // The cached ad's config, if present, goes into the listener's
                            // configJson slot, and the campaign config goes into its fcapJson
                            // slot.
                            String backupResult = AdCache.Instance.getCachedAd(context, packageName);
                            JSONObject backupConfigObj = null;
                            if (!TextUtils.isEmpty(backupResult)) {
                                backupConfigObj = new JSONObject(backupResult).optJSONObject("config");
                            }

                            Logger.INSTANCE.debug(adspotId + ": selected ad: " + adId + " in campaign " + campaignId);
                            // Campaigns rejected only for this run are taken off the delivered
                            // skip list, and the set is cleared for the next run.
                            invalidCampaignIds.forEach(id -> {
                                if (skippedCampaigns.contains(id)) {
                                    skippedCampaigns.remove(id);
                                }
                            });
                            invalidCampaignIds.clear();

                            deliverResult(adObj, fcapCampaignConfig, backupConfigObj, null, null, skippedAds, skippedCampaigns);
                            return;
                        }
                        break;
                }
            }

            Logger.INSTANCE.warning("Mod Status Url Returned unexpected value: " + normalizedAction);
            Logger.INSTANCE.debug(adspotId + ": skipping ad: " + adId + " in campaign " + campaignId);
            skippedAds.add(adId);
            selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
        } else {
            Logger.INSTANCE.debug(adspotId + ": empty status url result for " + adId + " in campaign " + campaignId + ": skipping it");
            skippedAds.add(adId);
            selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
        }
    }

    /**
     * Resolves a campaign id to its node and checks it before ad selection. An empty id is
     * replaced by a weighted pick from prm. The campaign is rejected when its skexpiry lies in the
     * future or the FCAP check on config.fcr fails. Rejected, missing and ad-less campaigns are
     * added to skippedCampaigns, and selection restarts in getAdDetails3, whose weighted picks
     * leave them out. With no id at all, the listener gets null for the skipped-ads list.
     */
    private void selectCampaign(String campaignId,
                                JSONObject campaigns,
                                ArrayList<String> skippedAd,
                                ArrayList<String> skippedCampaigns,
                                long elapseDuration,
                                int slotPosition,
                                String type) throws JSONException {
        String nullOrCampaignId = campaignId;
        if (TextUtils.isEmpty(nullOrCampaignId)) {
            nullOrCampaignId = selectCampaignByWeight("prm", campaigns, skippedCampaigns);
        }

        if (nullOrCampaignId != null) {
            Logger.INSTANCE.debug(adspotId + ": Selected campaign Id: " + nullOrCampaignId);
            boolean isValidCampaign = true;
            JSONObject campaignObj = findCampaignNode(campaigns, nullOrCampaignId);
            if (campaignObj != null) {
                JSONObject campaignIdConfig = campaignObj.optJSONObject("config");
                long value;
                if (campaignObj.has("skexpiry")
                        && (value = campaignObj.getLong("skexpiry")) > Calendar.getInstance().getTimeInMillis()) {
                    Logger.INSTANCE.debug(adspotId + ": skip expiry for campaign " + nullOrCampaignId + ": " + value + " not yet elapsed");
                    isValidCampaign = false;
                }

                JSONObject fcap = null;
                // FCAP is checked only for campaigns that passed the expiry test and have
                // config.fcr. A campaign without rules counts as valid, and a null fcap is passed
                // on.
                boolean isValid = isValidCampaign;
                if (isValidCampaign
                        && campaignObj.has("config")
                        && campaignObj.getJSONObject("config").has("fcr")) {
                    JSONObject fcapJSON = campaignObj.getJSONObject("config").getJSONObject("fcr");
                    Logger.INSTANCE.debug(adspotId + ": checking for FCAP rules");
                    // A false result from FcapChecker rejects the campaign for this run only,
                    // through invalidCampaignIds.
                    isValid = new FcapChecker(context).checkFcap(adspotId, nullOrCampaignId, fcapJSON);
                    fcap = fcapJSON;
                } else {
                    Logger.INSTANCE.debug(adspotId + ": NO FCAP rules available for " + nullOrCampaignId);
                }

                Logger.INSTANCE.debug(adspotId + ": campaign Id " + nullOrCampaignId + " isValid: " + isValid + " ");
                if (isValid) {
                    if (campaignObj.has("ads")) {
                        JSONObject fcapAds = campaignObj.getJSONObject("ads");
                        // The ads node is passed by reference, so selectAd3's removal of skipped
                        // ads edits this campaign inside the shared tree.
                        selectAd3(fcapAds, campaigns, nullOrCampaignId, skippedCampaigns, skippedAd, elapseDuration, fcap, campaignIdConfig, slotPosition, type);
                    } else {
                        Logger.INSTANCE.debug(adspotId + ": selected campaign: " + nullOrCampaignId + " does not have ads node. skipping it.");
                        skippedCampaigns.add(nullOrCampaignId);
                        getAdDetails3(campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition);
                    }
                } else {
                    invalidCampaignIds.add(nullOrCampaignId);
                    skippedCampaigns.add(nullOrCampaignId);
                    getAdDetails3(campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition);
                }
            } else {
                Logger.INSTANCE.debug(adspotId + ": campaign details unavailable to for adspot id " + adspotId);
                skippedCampaigns.add(nullOrCampaignId);
                getAdDetails3(campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition);
            }
        } else {
            Logger.INSTANCE.debug(adspotId + ": No valid campaign available to select for adspot id " + adspotId);
            deliverResult(null, null, null, null, null, null, skippedCampaigns);
        }
    }

    /**
     * Fetches the ad's status instruction from the first URL in mod.surl, after macro
     * substitution, and hands its instructions array to handleModStatus. Every failure along the
     * way skips the ad and calls selectAd3 again for the same campaign: no surl, an empty array or
     * URL, a network error, an empty or non-JSON body, or a missing instructions node. Each
     * failure therefore leads to another ad or, once the campaign's ads are used up, to the next
     * campaign.
     */
    private void requestModStatus(String adId,
                                  JSONObject modObj,
                                  JSONObject adObj,
                                  JSONObject fcapAds,
                                  JSONObject campaigns,
                                  String campaignId,
                                  ArrayList<String> skippedCampaigns,
                                  ArrayList<String> skippedAds,
                                  long elapseDuration,
                                  JSONObject fcapJSON,
                                  JSONObject fcapCampaignConfig,
                                  int slotPosition,
                                  String type) {
        try {
            if (modObj.has("surl")) {
                JSONArray statusURLArray = modObj.getJSONArray("surl");

                // Only the first URL is used; later entries are ignored.
                if (statusURLArray.length() > 0 && statusURLArray.get(0) != null) {
                    String instructionUrl = statusURLArray.get(0).toString();
                    // ccbString and adType are the only instance values passed to macro
                    // replacement.
                    instructionUrl = AdUtils.replaceMacros(context, instructionUrl, null, ccbString, null, null, null, null, adType, null, 0, false, null, null, null, false);

                    // If macro replacement leaves an empty URL, the ad is skipped and selection
                    // continues.
                    if (!TextUtils.isEmpty(instructionUrl)) {
                        Logger.INSTANCE.debug(adspotId + " :instruction Url of " + campaignId + "-" + adId + ": " + instructionUrl);
                        Logger.INSTANCE.debug("12345 Inside Instruction URL: " + Thread.currentThread().getName());

                        // Selection continues inside the listener methods below; nothing after
                        // this call depends on the reply.
                        new NetworkRequest2(context).send(0, instructionUrl, null, null, 5, new NetworkTaskListener() {
                            @Override
                            public void onSuccess(String response, Map<String, String> headers) {
                                try {
                                    if (!TextUtils.isEmpty(response)) {
                                        JSONObject responseObj;
                                        try {
                                            responseObj = new JSONObject(response);
                                        } catch (JSONException e) {
                                            Logger.INSTANCE.debug(adspotId + ": status url response is not valid JSON for " + adId + " in campaign " + campaignId + ": skipping it");
                                            skippedAds.add(adId);
                                            selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                            return;
                                        }
                                        if (responseObj.has("instructions")) {
                                            JSONArray instructionsArray = responseObj.getJSONArray("instructions");
                                            // The instructions array is passed on as text and
                                            // parsed again by handleModStatus.
                                            String instruction = instructionsArray.toString();
                                            handleModStatus(instruction, adId, adObj, fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                        } else {
                                            Logger.INSTANCE.debug(adspotId + ": status url array does not have instruction node for " + adId + " in campaign " + campaignId + ": skipping it");
                                            skippedAds.add(adId);
                                            selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                        }
                                    } else {
                                        Logger.INSTANCE.debug(adspotId + ": status url response is empty for " + adId + " in campaign " + campaignId + ": skipping it");
                                        skippedAds.add(adId);
                                        selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                    }
                                } catch (Throwable t) {
                                    throw rethrow(t);
                                }
                            }

                            @Override
                            public void onError(int status, Object response) {
                                Logger.INSTANCE.debug(adspotId + ": status url responded with error for " +
                                        adId + " in campaign " + campaignId + ": skipping it. error response: " +
                                        (response == null ? null : response.toString()));
                                skippedAds.add(adId);
                                selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                            }
                        });
                    } else {
                        Logger.INSTANCE.debug(adspotId + ": status url empty for " + adId + " in campaign " + campaignId + ": skipping it");
                        skippedAds.add(adId);
                        selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                    }
                } else {
                    Logger.INSTANCE.debug(adspotId + ": status url array empty for " + adId + " in campaign " + campaignId + ": skipping it");
                    skippedAds.add(adId);
                    selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                }
            } else {
                Logger.INSTANCE.debug(adspotId + ": status url node unavailable for " + adId + " in campaign " + campaignId + ": skipping it");
                skippedAds.add(adId);
                selectAd3(fcapAds, campaigns, campaignId, skippedCampaigns, skippedAds, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Starts the pgm tier check. A pgm node with a non-empty ad_url must also have a mod node, or
     * getJSONObject throws. A missing or empty ad_url calls back at once with nulls, which
     * getAdDetails3 treats as moving on to prm.
     */
    private void requestPgmDetails(JSONObject pgmObj,
                                   long elapseDuration,
                                   ResponseCallback responseCallback) throws JSONException {
        if (pgmObj.has("ad_url")) {
            String pgmUrl = pgmObj.getString("ad_url");
            if (!TextUtils.isEmpty(pgmUrl)) {
                JSONObject modObj = pgmObj.getJSONObject("mod");
                requestPgmStatus(modObj, pgmObj, pgmUrl, elapseDuration, responseCallback);
            } else {
                responseCallback.onResponse(null, null);
            }
        } else {
            responseCallback.onResponse(null, null);
        }
    }

    /**
     * Fetches the pgm status instruction and maps it to an outcome. DC deletes the stored pgm node
     * and moves on. SC and unknown or missing actions set pgmSkipped and move on. NOACTION stores
     * the pgm node in AdUtils.getPgmDetailsMap() and then either delivers "pgm_success" or moves
     * on. Moving on means calling responseCallback with nulls, which resumes prm selection in
     * getAdDetails3.
     */
    private void requestPgmStatus(JSONObject modObj,
                                  JSONObject pgmObj,
                                  String pgmUrl,
                                  long elapseDuration,
                                  ResponseCallback responseCallback) throws JSONException {
        if (modObj.has("surl")) {
            JSONArray statusURLArray = modObj.getJSONArray("surl");

            if (statusURLArray.length() > 0 && statusURLArray.get(0) != null) {
                String instructionUrl = statusURLArray.get(0).toString();
                instructionUrl = AdUtils.replaceMacros(context, instructionUrl, null, ccbString, null, null, null, null, adType, null, 0, false, null, null, null, false);

                if (!TextUtils.isEmpty(instructionUrl)) {
                    Logger.INSTANCE.debug("isPGMAdEmpty: " + isPgmAdEmpty + "   isPgmSkipped " + pgmSkipped);
                    Logger.INSTANCE.debug(adspotId + " :instruction Url of PGM node: " + instructionUrl);

                    new NetworkRequest2(context).send(0, instructionUrl, null, null, 5, new NetworkTaskListener() {
                        @Override
                        public void onSuccess(String response, Map<String, String> headers) {
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    // Unlike the ad status path, a body that is not valid JSON
                                    // throws here and is rethrown from the callback, rather than
                                    // skipping pgm.
                                    JSONObject responseObj = new JSONObject(response);
                                    if (responseObj.has("instructions")) {
                                        JSONArray instructionsArray = responseObj.getJSONArray("instructions");

                                        String responseInstruction = null;
                                        if (instructionsArray.length() > 0) {
                                            JSONObject responseStatus = instructionsArray.getJSONObject(0);
                                            if (responseStatus.has("action")) {
                                                responseInstruction = responseStatus.getString("action");
                                            }
                                        }

                                        String normalizedAction = null;
                                        if (responseInstruction != null) {
                                            Locale locale = Locale.getDefault();
                                            normalizedAction = responseInstruction.toUpperCase(locale);
                                        }

                                        if (normalizedAction != null) {
                                            switch (normalizedAction.hashCode()) {
                                                case 2175:
                                                    if (normalizedAction.equals("DC")) {
                                                        if (context != null) {
                                                            Logger.INSTANCE.debug(adspotId + ": PGM ad status is DC so deleting PGM node");
                                                            // A null campaign id with isPGM set makes
                                                            // deleteCampaign remove only the pgm node.
                                                            deleteCampaign(context, adspotId, null, isProd, true);
                                                            responseCallback.onResponse(null, null);
                                                        }
                                                        return;
                                                    }
                                                    break;
                                                case 2640:
                                                    if (normalizedAction.equals("SC")) {
                                                        Logger.INSTANCE.debug(adspotId + ": PGM ad status is SC so skipping PGM node");
                                                        pgmSkipped = true;
                                                        responseCallback.onResponse(null, null);
                                                        return;
                                                    }
                                                    break;
                                                case 1818912567:
                                                    if (normalizedAction.equals("NOACTION")) {
                                                        lastInstruction = "pgm";
                                                        AdCache.Instance.saveSelectedAd(adspotId, "pid", "pid");
                                                        // The remaining duration is stored on the pgm node
                                                        // itself before the node is put into the shared map
                                                        // keyed by ad spot id.
                                                        pgmObj.put("remaining_duration", elapseDuration);
                                                        AdUtils.getPgmDetailsMap().put(adspotId, pgmObj);
                                                        // The result is delivered right away only for a pod
                                                        // variant other than NONE, and only when the
                                                        // previous campaign id contains neither "pgm" nor
                                                        // "prm". Example: a previous id containing "prm"
                                                        // sends selection on to prm, and pgm is marked
                                                        // skipped after the callback returns.
                                                        if (adPodVariant != Constants.AdPodVariant.NONE
                                                                && !previousCampaignId.contains("pgm")
                                                                && !previousCampaignId.contains("prm")) {
                                                            deliverResult(null, null, null, "pgm_success", null, null, null);
                                                        } else {
                                                            Logger.INSTANCE.debug("previous selected campaign was " + previousCampaignId + " ");
                                                            responseCallback.onResponse(null, null);
                                                            pgmSkipped = true;
                                                        }
                                                        return;
                                                    }
                                                    break;
                                            }
                                        }

                                        // Reached for a null action or an action not handled
                                        // above.
                                        Logger.INSTANCE.debug(adspotId + ": PGM instruction json is null so skipping PGM node");
                                        pgmSkipped = true;
                                        responseCallback.onResponse(null, null);
                                    } else {
                                        // In this case pgmSkipped is left unchanged.
                                        Logger.INSTANCE.debug(adspotId + ": status url array does not have instruction node for PGM node so skipping it");
                                        responseCallback.onResponse(null, null);
                                    }
                                } else {
                                    Logger.INSTANCE.debug(adspotId + ": status url response is empty for PGM so skipping it");
                                    responseCallback.onResponse(null, null);
                                }
                            } catch (Throwable t) {
                                throw rethrow(t);
                            }
                        }

                        @Override
                        public void onError(int status, Object response) {
                            Logger.INSTANCE.debug(adspotId + ": status url responded with error for PGM node skipping it");
                            responseCallback.onResponse(null, null);
                        }
                    });
                }
            } else {
                Logger.INSTANCE.debug(adspotId + ": status url array empty for PGM node skipping it");
                responseCallback.onResponse(null, null);
            }
        } else {
            Logger.INSTANCE.debug(adspotId + ": status url node unavailable for PGM node skipping it");
            responseCallback.onResponse(null, null);
        }
    }

    /**
     * Picks and validates one ad from the given campaign's ads node. Ads in skippedAd are removed
     * from that node first; then an ad is chosen by duration when elapseDuration is above -1, or
     * uniformly at random otherwise. The candidate needs cached details, no future skexpiry, a mod
     * node and, when targeting applies, a positive script check before going to requestModStatus.
     * Each rejection adds the ad to skippedAd and recurses, and the next call sees one ad fewer.
     */
    private void selectAd3(JSONObject adsObj,
                           JSONObject campaigns,
                           String campaignId,
                           ArrayList<String> skippedCampaigns,
                           ArrayList<String> skippedAd,
                           long elapseDuration,
                           JSONObject fcapJSON,
                           JSONObject fcapCampaignConfig,
                           int slotPosition,
                           String type) {
        Logger.INSTANCE.debug(adspotId + ": inside selectAd()");
        // A null campaign id leaves nothing to read ads from, so selection restarts at the
        // campaign level.
        if (campaignId == null) {
            Logger.INSTANCE.debug(adspotId + ": null campaign id");
            getAdDetails3(campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition);
            return;
        }

        // Removing skipped ads here keeps each recursive call from proposing an ad it already
        // rejected.
        if (adsObj.length() > 0) {
            for (String adId : skippedAd) {
                if (adsObj.has(adId)) {
                    adsObj.remove(adId);
                }
            }

            if (adsObj.length() > 0) {
                Ref.ObjectRef<String> adIdRef = new Ref.ObjectRef<>();
                // elapseDuration above -1 selects by duration. Any negative value, -100 included,
                // selects at random.
                if (elapseDuration > -1) {
                    adIdRef.element = selectAdByDuration2(adsObj, this.adspotId, elapseDuration, campaignId, false);
                } else {
                    Iterator<String> iterator = adsObj.keys();
                    ArrayList<String> arrayList = new ArrayList<>();
                    while (iterator.hasNext()) {
                        arrayList.add(iterator.next());
                    }
                    // nextInt(n) returns 0 to n minus 1, so with ads a, b and c each has a
                    // one-in-three chance.
                    int randomNo = new Random().nextInt(adsObj.length());
                    Logger.INSTANCE.debug(adspotId + ": Available adIds: " + arrayList + " and generated random number: " + randomNo);
                    adIdRef.element = arrayList.get(randomNo);
                }

                // Outside production, when no ad fits under the duration, a second pass runs
                // selectAdByDuration2 in retro mode.
                if (TextUtils.isEmpty(adIdRef.element) && elapseDuration > -1 && !isProd) {
                    Logger.INSTANCE.debug("Checking for backup closest higher");
                    adIdRef.element = selectAdByDuration2(adsObj, this.adspotId, elapseDuration, campaignId, true);
                }

                if (!TextUtils.isEmpty((CharSequence) adIdRef.element)) {
                    try {
                        // AdCache returns the ad's stored JSON as text. This parsed object, not
                        // the entry in adsObj, is what gets checked, mutated and delivered.
                        String adDetails = AdCache.Instance.getAdDetails(context, this.adspotId, campaignId, adIdRef.element, isProd, packageName);

                        if (!TextUtils.isEmpty(adDetails)) {
                            JSONObject adCampaignObj = new JSONObject(adDetails);
                            Logger.INSTANCE.debug(adspotId + ": Proposing to use ad: " + adIdRef.element + " from campaignid " + campaignId);

                            Ref.BooleanRef isValid = new Ref.BooleanRef();
                            isValid.element = true;

                            // An ad whose skexpiry lies in the future is skipped for this run. The
                            // stored value is not removed here.
                            if (adCampaignObj.has("skexpiry")) {
                                long value = adCampaignObj.getLong("skexpiry");
                                Calendar mCalendar = Calendar.getInstance();
                                long currentTime = mCalendar.getTimeInMillis();
                                if (value > currentTime) {
                                    Logger.INSTANCE.debug(adspotId + ": skip expiry for campaign " + campaignId + " & ad " + adIdRef.element + ": " + value + " not yet elapsed");
                                    isValid.element = false;
                                }
                            }

                            if (isValid.element) {
                                if (adCampaignObj.has("mod")) {
                                    JSONObject modObj = adCampaignObj.getJSONObject("mod");
                                    Logger.INSTANCE.debug("te value = " + targetingExpression);
                                    boolean isTargetingVal = !TextUtils.isEmpty(targetingExpression);
                                    Logger.INSTANCE.debug(adspotId + ": should perform targeting: " + isTargetingVal + " & mod obj has targeting: " + modObj.has("trgt"));
                                    // Targeting runs only when the instance has a non-empty
                                    // expression and the ad's mod node has trgt. A trgt without
                                    // cde goes straight to the status check.
                                    if (isTargetingVal && modObj.has("trgt")) {
                                        JSONObject targetObj = modObj.getJSONObject("trgt");
                                        if (targetObj.has("cde")) {
                                            String customExpData = targetObj.getString("cde");
                                            JSONObject customKeyObj = new JSONObject();
                                            // Only metadata keys starting with md_ are passed to
                                            // the targeting check, under their keys as they stand.
                                            for (String key : metadata.keySet()) {
                                                if (key.startsWith("md_")) {
                                                    customKeyObj.put(key, metadata.get(key));
                                                }
                                            }
                                            Logger.INSTANCE.debug("metadata: " + metadata);
                                            Logger.INSTANCE.debug(adspotId + ": data for ad level targeting check: custom key object: " + customKeyObj + " matching with custom data expression: " + customExpData);

                                            // The targeting engine needs an Activity. With any
                                            // other Context the ad is skipped rather than served
                                            // without the check.
                                            if (context instanceof Activity) {
                                                if (targetingEngine == null) targetingEngine = new TargetingWebView((Activity) context);
                                                targetingEngine.checkAdLevelTargeting(adspotId, customExpData, customKeyObj, new AdCallback() {
                                                    @Override
                                                    public void onFailure(JioAdError jioAdError) {
                                                        Logger.INSTANCE.debug(adspotId + ": onFailure() while performing targeting, adId: " + adIdRef.element);
                                                        // A targeting failure rejects the ad, as does a null
                                                        // or non-true result below.
                                                        skippedAd.add(adIdRef.element);
                                                        selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                                    }

                                                    @Override
                                                    public void onSuccess(Object response) {
                                                        if (response != null) {
                                                            // The result counts as a match only when its text
                                                            // parses as true, ignoring case, as
                                                            // Boolean.parseBoolean does.
                                                            isValid.element = Boolean.parseBoolean(response.toString());
                                                            if (isValid.element) {
                                                                requestModStatus(adIdRef.element, modObj, adCampaignObj, adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                                            } else {
                                                                Logger.INSTANCE.debug(adspotId + ": proposed ad :" + adIdRef.element + " is invalid because targetting is not matched");
                                                                skippedAd.add(adIdRef.element);
                                                                selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                                            }
                                                        } else {
                                                            Logger.INSTANCE.debug(adspotId + ": proposed ad :" + adIdRef.element + " is invalid because result is NULL from JS");
                                                            skippedAd.add(adIdRef.element);
                                                            selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                                        }
                                                    }
                                                });
                                            } else {
                                                skippedAd.add(adIdRef.element);
                                                selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                            }
                                        } else {
                                            requestModStatus(adIdRef.element, modObj, adCampaignObj, adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                        }
                                    } else {
                                        requestModStatus(adIdRef.element, modObj, adCampaignObj, adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                    }
                                } else {
                                    Logger.INSTANCE.debug(adspotId + ": proposed ad :" + adIdRef.element + " does not have mod node. skipping it");
                                    skippedAd.add(adIdRef.element);
                                    selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                                }
                            } else {
                                skippedAd.add(adIdRef.element);
                                selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                            }
                        } else {
                            Logger.INSTANCE.debug(adspotId + ": details not available for " + adIdRef.element + " in campaign " + campaignId + " skipping it");
                            skippedAd.add(adIdRef.element);
                            selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                        }
                    } catch (Exception e) {
                        Logger.INSTANCE.error(adspotId + ": Error while ad selection in ad id " + adIdRef.element + ": " + AdUtils.stackTraceOf(e));
                        skippedAd.add(adIdRef.element);
                        selectAd3(adsObj, campaigns, campaignId, skippedCampaigns, skippedAd, elapseDuration, fcapJSON, fcapCampaignConfig, slotPosition, type);
                    }
                } else {
                    // Ads remain but none fits the duration. The campaign joins
                    // invalidCampaignIds, so an accepted ad later removes it from the delivered
                    // skip list.
                    invalidCampaignIds.add(campaignId);
                    Logger.INSTANCE.debug(adspotId + ": no valid ad for campaign " + campaignId + " skipping it");
                    skippedCampaigns.add(campaignId);
                    getAdDetails3(campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition);
                }
            } else {
                // Every ad was skipped. The campaign is skipped for this run but is not added to
                // invalidCampaignIds, so it stays on the delivered list.
                Logger.INSTANCE.debug(adspotId + ": Ad object is null/already used so skipping campaign " + campaignId + " skipping it");
                skippedCampaigns.add(campaignId);
                getAdDetails3(campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition);
            }
        } else {
            Logger.INSTANCE.debug(adspotId + ": Ad object is null/already used so skipping campaign " + campaignId + " skipping it");
            skippedCampaigns.add(campaignId);
            getAdDetails3(campaigns, skippedAd, skippedCampaigns, elapseDuration, slotPosition);
        }
    }

    /**
     * Ends a selection path: it adjusts the shared responseHeaders, passes the result to the
     * listener, then resets the targeting engine. The arguments reach the listener in order, with
     * this.responseHeaders inserted second and lastInstruction appended. impressionId therefore
     * arrives as campaignId, and responseHeaders2 as headers.
     */
    private void deliverResult(JSONObject adObj,
                               JSONObject fcapJSON,
                               JSONObject adConfig,
                               String impressionId,
                               Map<String, String> responseHeaders2,
                               ArrayList<String> skippedAds,
                               ArrayList<String> skippedCampaigns) throws JSONException {
        // When processCampaignSelection found a campaign id, the mediation key is removed from the
        // shared headers. With no campaign, the key stays.
        if (!noCampaignId && responseHeaders != null
                && responseHeaders.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())) {
            responseHeaders.remove(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader());
        }

        // Outside production, the mediation value from the cached backup headers is copied in
        // unless skipMediation is set, so the key can reappear after the removal above. Example:
        // outside production, with a campaign found and backup headers holding the key, the key is
        // removed and then put back with the backup value.
        if (!isProd) {
            JSONObject backupAdObj = AdCache.Instance.getBackupAdHeaders(context, adspotId);

            if (backupAdObj != null
                    && backupAdObj.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())
                    && !skipMediation) {
                Logger.INSTANCE.debug("Backup ad so adding MED header into backup responseHeader");
                String medVal = backupAdObj.optString(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader());
                if (responseHeaders != null) {
                    responseHeaders.put(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader(), medVal);
                }
            }
        }

        selectionListener.onSelectionResult(adObj,
                this.responseHeaders,
                fcapJSON,
                adConfig,
                impressionId,
                responseHeaders2,
                skippedAds,
                skippedCampaigns,
                lastInstruction);

        // The reset happens only after the listener has returned, and only if an engine was ever
        // created on this instance.
        if (targetingEngine != null) targetingEngine.reset();
    }

    /**
     * Entry point for a selection run and the re-entry point after each rejected campaign. It
     * prunes the tree when a duration or slot position is in play (the -100 values included) or
     * the session already has history for the ad spot. It then tries cpd, then dd, then pgm when
     * present and not skipped, and finally prm through processCampaignSelection. skippedAd and
     * skippedCampaigns must be non-null and are edited in place.
     */
    public void getAdDetails3(JSONObject campaigns,
                              ArrayList<String> skippedAd,
                              ArrayList<String> skippedCampaigns,
                              long elapseDuration,
                              int slotPosition) {
        try {
            Intrinsics.checkNotNullParameter(skippedAd, "skippedAd");
            Intrinsics.checkNotNullParameter(skippedCampaigns, "skippedCampaigns");
            Logger.INSTANCE.debug(adspotId + ": Inside getAdDetails()");

            if (campaigns != null) {
                Ref.ObjectRef<JSONObject> campaignsRef = new Ref.ObjectRef<>();
                campaignsRef.element = campaigns;

                // pgmSkipped only ever turns true, so once set by this flag or by a pgm reply it
                // stays set for the instance.
                if (isPgmAdEmpty) {
                    Logger.INSTANCE.debug(adspotId + ": PGM set to be skipped");
                    pgmSkipped = true;
                }

                if (elapseDuration > -1 || elapseDuration == -100L || slotPosition > 0
                        || slotPosition == -100
                        || sessionMap.containsKey(adspotId)) {
                    campaignsRef.element = filterUsedCampaigns(adspotId, campaigns, skippedAd, skippedCampaigns, pgmSkipped, elapseDuration);
                }

                Ref.ObjectRef<String> campaignId = new Ref.ObjectRef<>();
                // The tier label passed on is "cpd" only when this pick succeeds. A dd pick, or no
                // pick at all, continues with the label "prm".
                campaignId.element = selectCampaignByWeight("cpd", campaignsRef.element, skippedCampaigns);

                if (TextUtils.isEmpty((CharSequence) campaignId.element)) {
                    Logger.INSTANCE.debug("isPGMSkipped " + pgmSkipped + "  isPGMAdEmpty    " + isPgmAdEmpty);
                    campaignId.element = selectCampaignByWeight("dd", campaignsRef.element, skippedCampaigns);
                    String finalType = "prm";

                    // pgm is tried only when both cpd and dd gave no campaign. Otherwise the dd id
                    // goes straight to processCampaignSelection.
                    if (TextUtils.isEmpty((CharSequence) campaignId.element)
                            && campaignsRef.element.has("pgm")
                            && !pgmSkipped) {
                        JSONObject pgmObj = campaignsRef.element.getJSONObject("pgm");
                        // The chosen id and the tree are held in Ref holders so the anonymous
                        // callback, which may run on a later network reply, can read them.
                        requestPgmDetails(pgmObj, elapseDuration, new ResponseCallback() {
                            @Override
                            public void onResponse(String response, Map<String, String> headers) {
                                try {
                                    // A non-empty response counts as success unless it is JSON
                                    // with success set to false. Parse errors leave it true, and
                                    // the text is then delivered as the impressionId argument.
                                    boolean success = true;
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.has("success")) {
                                                success = jsonObject.getBoolean("success");
                                            }
                                        } catch (Exception ignored) {}

                                        if (success) {
                                            deliverResult(null, null, null, response, headers, skippedAd, skippedCampaigns);
                                        } else {
                                            // Before falling back to prm, production data for the
                                            // ad spot is deleted when dd and prm are both missing
                                            // or empty and the headers exist without the mediation
                                            // key. deleteAdspotData does nothing outside
                                            // production.
                                            if ((!campaignsRef.element.has("dd")
                                                    || (campaignsRef.element.has("dd")
                                                    && campaignsRef.element.getJSONObject("dd").length() < 1))
                                                    && (!campaignsRef.element.has("prm")
                                                    || (campaignsRef.element.has("prm")
                                                    && campaignsRef.element.getJSONObject("prm").length() < 1))) {
                                                if (responseHeaders != null
                                                        && !responseHeaders.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())) {
                                                    deleteAdspotData(context, adspotId, isProd);
                                                }
                                            }
                                            // The campaign id is empty here, since pgm is only
                                            // tried after an empty dd pick. selectCampaign will
                                            // therefore pick from prm, or mediation may be chosen
                                            // when elapseDuration is positive.
                                            processCampaignSelection(campaignId.element, campaignsRef.element, skippedAd, skippedCampaigns, elapseDuration, slotPosition, finalType);
                                        }
                                    } else {
                                        if ((!campaignsRef.element.has("dd")
                                                || (campaignsRef.element.has("dd")
                                                && campaignsRef.element.getJSONObject("dd").length() < 1))
                                                && (!campaignsRef.element.has("prm")
                                                || (campaignsRef.element.has("prm")
                                                && campaignsRef.element.getJSONObject("prm").length() < 1))) {
                                            if (responseHeaders != null
                                                    && !responseHeaders.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())) {
                                                deleteAdspotData(context, adspotId, isProd);
                                            }
                                        }
                                        processCampaignSelection(campaignId.element, campaignsRef.element, skippedAd, skippedCampaigns, elapseDuration, slotPosition, finalType);
                                    }
                                } catch (Throwable t) {
                                    throw rethrow(t);
                                }
                            }
                        });
                    } else {
                        processCampaignSelection(campaignId.element, campaignsRef.element, skippedAd, skippedCampaigns, elapseDuration, slotPosition, finalType);
                    }
                } else {
                    // A cpd campaign was found, so it goes on with the tier label "cpd", and
                    // mediation is not considered.
                    processCampaignSelection(campaignId.element, campaignsRef.element, skippedAd, skippedCampaigns, elapseDuration, slotPosition, "cpd");
                }
            } else {
                // The listener gets null for skipped ads and the passed list for campaigns.
                Logger.INSTANCE.debug(adspotId + ": No campaigns available to select for adspot id " + adspotId);
                deliverResult(null, null, null, null, null, null, skippedCampaigns);
            }
        } catch (Throwable t) {
            // Checked exceptions from the JSON code are rethrown unchecked, so they propagate to
            // whatever invoked this run, including network and targeting callbacks.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable (including checked JSON exceptions) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type exists only so that callers can write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * Continuation for the pgm check. A null or empty response resumes selection with prm; a
     * non-empty one is delivered unless it is JSON with success set to false.
     */
    private interface ResponseCallback {
        void onResponse(String response, Map<String, String> headers);
    }
}
