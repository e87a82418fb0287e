/*
 * Picks ads for one adspot from a JSON tree of campaigns grouped under keys such as dd, cpd and
 * prm, collecting each ad that passes its checks and gets a NOACTION instruction, then hands the
 * list to ResponseListener. Control runs as a chain: getAdDetails picks the first remaining
 * campaign, proceedAdSelection checks its skip expiry and frequency cap, selectAd picks the first
 * remaining ad and may run a WebView targeting check, fetchStatusInstructions calls the ad's
 * status URL, and handleStatusAction acts on the returned instruction. Each step ends by calling
 * the next or by going back to selectAd or getAdDetails, so the chain can cross asynchronous
 * network and targeting callbacks. The skippedAds and skippedCampaigns lists are the shared state
 * that makes progress: each skip is recorded there and the entry is removed from the JSON before
 * the next pick, so the caller's prodData is changed in place. Delete and skip instructions also
 * rewrite the stored copy in SharedPreferences.
 */
package ads.customvideo;

import app.logging.AdUtils;
import app.logging.Logger;
import app.logging.SharedPrefsManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.network.NetworkTaskListener;
import com.galsavik.jioads.util.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

import model.SelectedAd;

import ads.media.cache.NetworkRequest2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.selection.AdCache;
import ads.selection.FcapChecker;
import ads.selection.TargetingWebView;

public final class AdSelector {
    /**
     * Only used when building the status URL through AdUtils.replaceMacros.
     */
    private final JioAdView.AD_TYPE adType;
    private final ResponseListener responseListener;
    /**
     * Filled by the NOACTION branch of handleStatusAction and handed to the listener once no
     * campaign remains.
     */
    private final ArrayList<SelectedAd> deliveredAds;
    /**
     * Campaign ids already used or rejected; getAdDetails strips them from each group of prodData
     * before picking, so every id added here moves selection on to another campaign.
     */
    private final ArrayList<String> skippedCampaigns;
    /**
     * Key of the group, such as dd or prm, that getAdDetails last visited; NOACTION copies it into
     * the SelectedAd as the campaign type.
     */
    private String camType;
    /**
     * Ad ids already used or rejected; selectAd removes them from the current ads object before
     * picking. The list spans all campaigns, so an id skipped in one campaign is also removed from
     * a later campaign that uses the same key. TargetingCallback adds to it through getSkippedAds.
     */
    private final ArrayList<String> skippedAds;
    /**
     * Only entries whose keys start with md_ are sent to the targeting check.
     */
    private final HashMap<String, String> metadata;
    /**
     * Any non-empty value turns on ad-level targeting; null or empty turns it off.
     */
    private final String targetingValue;
    private final boolean useCache;
    private final Context context;
    private final String adspotId;
    private final String ccbString;
    /**
     * Handed back with the result. When it is non-null and lacks the mediation header key,
     * deleting the last campaign also deletes the adspot's stored data.
     */
    private final JSONObject adsConfig;
    private final String packageName;
    /**
     * Picks the store that delete and skip instructions edit: true means multiad_pref, false the
     * bkp node in master_config_pref. It is also passed to AdCache and copied into each
     * SelectedAd.
     */
    private final boolean isProd;
    /**
     * Created on the first targeting check that needs it and reused after that; it needs the
     * context to be an Activity.
     */
    private TargetingWebView targetingWebView;

    public AdSelector(Context context2, JioAdView.AD_TYPE adType2, HashMap<String, String> metadata2,
                      String targetingValue2, boolean useCache2,
                      String adspotId2, String ccbString2, boolean isProd2,
                      JSONObject adsConfig2, String packageName2,
                      ResponseListener responseListener2) {
        // Only these seven parameters are checked, so a null one throws before any field is set;
        // targetingValue2 and adsConfig2 may be null, which turns targeting off and blocks adspot
        // data deletion respectively.
        Intrinsics.checkNotNullParameter(context2, "context");
        Intrinsics.checkNotNullParameter(adType2, "adType");
        Intrinsics.checkNotNullParameter(metadata2, "metadata");
        Intrinsics.checkNotNullParameter(adspotId2, "adspotId");
        Intrinsics.checkNotNullParameter(ccbString2, "ccbString");
        Intrinsics.checkNotNullParameter(packageName2, "packageName");
        Intrinsics.checkNotNullParameter(responseListener2, "responseListener");
        this.context = context2;
        this.adType = adType2;
        this.metadata = metadata2;
        this.targetingValue = targetingValue2;
        this.useCache = useCache2;
        this.adspotId = adspotId2;
        this.ccbString = ccbString2;
        this.isProd = isProd2;
        this.adsConfig = adsConfig2;
        this.packageName = packageName2;
        this.responseListener = responseListener2;
        // The lists are never cleared, so one instance serves one selection run; reusing it would
        // carry over earlier skips and deliveries.
        this.deliveredAds = new ArrayList<>();
        this.skippedCampaigns = new ArrayList<>();
        this.camType = "";
        this.skippedAds = new ArrayList<>();
    }

    /**
     * Looks the id up in dd, then cpd, then prm and returns the first match, so an id present in
     * two groups resolves to the earlier one; returns null when it is absent from all three. A
     * group key holding a non-object value makes getJSONObject throw JSONException.
     */
    private final JSONObject findCampaign(JSONObject prodData,
                                          String campaignId) throws JSONException {
        if (prodData.has("dd") && prodData.getJSONObject("dd").has(campaignId)) {
            return prodData.getJSONObject("dd").getJSONObject(campaignId);
        }
        if (prodData.has("cpd") && prodData.getJSONObject("cpd").has(campaignId)) {
            return prodData.getJSONObject("cpd").getJSONObject(campaignId);
        }
        if (prodData.has("prm") && prodData.getJSONObject("prm").has(campaignId)) {
            return prodData.getJSONObject("prm").getJSONObject(campaignId);
        }
        return null;
    }

    /**
     * Stamps skexpiry on an ad, or on the whole campaign when adId is null or empty. The lookup
     * goes through the dd, cpd or prm group of prodData.cmps, as findCampaign reads it.
     */
    private final JSONObject setSkipExpiry(JSONObject prodData,
                                           String campaignId, String adId,
                                           long expiry) throws JSONException {
        // The object passed in is changed in place and returned as is, so callers may use either
        // reference; a missing cmps node, campaign, ads node or ad id leaves it untouched.
        if (prodData.has("cmps")) {
            JSONObject campaignObj = findCampaign(prodData.getJSONObject("cmps"), campaignId);
            if (campaignObj != null) {
                if (!TextUtils.isEmpty(adId)) {
                    if (campaignObj.has("ads")) {
                        JSONObject adsObj = campaignObj.getJSONObject("ads");
                        if (adsObj.has(adId)) {
                            adsObj.getJSONObject(adId).put("skexpiry", expiry);
                        }
                    }
                } else {
                    campaignObj.put("skexpiry", expiry);
                }
            }
        }
        return prodData;
    }

    /**
     * Writes a skip expiry into stored data so later selections reject the ad or campaign until
     * that time. Does nothing for an empty adspot id or when the stored string is empty.
     */
    private final void storeSkipExpiry(Context context2, String adspotId2,
                                       String campaignId, String adId,
                                       boolean useCache2, long expiry) throws JSONException {
        if (!TextUtils.isEmpty(adspotId2)) {
            if (useCache2) {
                SharedPreferences prefs =
                        SharedPrefsManager.INSTANCE.getPrefs(context2, "multiad_pref");
                String prodDataString = prefs.getString(adspotId2, "");
                // An empty entry means nothing is cached for this adspot, so no expiry is stored.
                if (!TextUtils.isEmpty(prodDataString)) {
                    Intrinsics.checkNotNull(prodDataString);
                    JSONObject prodData = new JSONObject(prodDataString);
                    JSONObject asi = prodData.optJSONObject("asi");
                    // Stored data may hold the adspot under asi.<adspotId>; otherwise the top
                    // level is treated as the adspot's own data. Either way the whole prodData
                    // string is saved back, since adspotData is a node inside it.
                    JSONObject adspotData = asi != null && asi.has(adspotId2)
                            ? asi.getJSONObject(adspotId2) : prodData;
                    setSkipExpiry(adspotData, campaignId, adId, expiry);
                    // apply saves asynchronously, unlike the commit calls in the delete methods,
                    // whose result gates further deletion.
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        SharedPreferences.Editor putString =
                                editor.putString(adspotId2,
                                        prodData.toString());
                        if (putString != null) {
                            putString.apply();
                        }
                    }
                }
            } else {
                // The backup store keeps every adspot in one string keyed by package name; only
                // this adspot's bkp node is edited, and nothing is written if asi, the adspot or
                // bkp is missing.
                SharedPreferences prefs =
                        SharedPrefsManager.INSTANCE.getPrefs(context2, "master_config_pref");
                String masterPref = prefs.getString("master_config_" + this.packageName, "");
                if (!TextUtils.isEmpty(masterPref)) {
                    Intrinsics.checkNotNull(masterPref);
                    JSONObject masterObj = new JSONObject(masterPref);
                    if (masterObj.has("asi")) {
                        JSONObject asi = masterObj.getJSONObject("asi");
                        if (asi.has(adspotId2)) {
                            Intrinsics.checkNotNull(adspotId2);
                            JSONObject adspotObj =
                                    asi.getJSONObject(adspotId2);
                            if (adspotObj.has("bkp")) {
                                JSONObject backupAdObj =
                                        adspotObj.getJSONObject("bkp");
                                Intrinsics.checkNotNullExpressionValue(backupAdObj, "backupAdObj");
                                JSONObject modifiedAdObj =
                                        setSkipExpiry(backupAdObj, campaignId, adId, expiry);
                                // setSkipExpiry returns the same bkp object, so this put only
                                // re-stores it; the change already sits inside masterObj.
                                adspotObj.put("bkp", modifiedAdObj);
                                SharedPreferences.Editor editor =
                                        prefs.edit();
                                if (editor != null) {
                                    SharedPreferences.Editor putString =
                                            editor.putString("master_config_" + this.packageName,
                                                    masterObj.toString());
                                    if (putString != null) {
                                        putString.apply();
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
     * Deletes a campaign from the dd/prm node of the stored cmps data
     */
    private final void deleteCampaign(Context context2, String adspotId2,
                                      String campaignId, boolean useCache2,
                                      boolean isDcInstruction) throws JSONException {
        // Set only when the backup-store commit succeeds; it gates the empty-adspot check below.
        boolean isEditorApply = false;
        // isDcInstruction also unlocks removing the pgm group below.
        if (!isDcInstruction) {
            Logger.logger.info("CustomVideoAds:: " + adspotId2 + ": deleting campaign: " + campaignId);
        }
        JSONObject assetObj = null;
        if (useCache2) {
            SharedPreferences prefs =
                    SharedPrefsManager.INSTANCE.getPrefs(context2, "multiad_pref");
            String prodDataPref = prefs.getString(adspotId2, "");
            if (!TextUtils.isEmpty(prodDataPref)) {
                JSONObject prodDataObj = new JSONObject(prodDataPref);
                // Unlike storeSkipExpiry, this branch requires the asi.<adspotId> node and does
                // nothing without it.
                if (prodDataObj.has("asi") && prodDataObj.getJSONObject("asi").has(adspotId2)) {
                    JSONObject adspotObj =
                            prodDataObj.getJSONObject("asi").getJSONObject(adspotId2);
                    if (adspotObj.has("cmps")) {
                        JSONObject cmpsObj = adspotObj.getJSONObject("cmps");
                        // A campaign is looked for in dd before prm; pgm is removed only when the
                        // id matches neither group and this is a DC instruction call.
                        if (!TextUtils.isEmpty(campaignId) && cmpsObj.has("dd") && cmpsObj.getJSONObject("dd").has(campaignId)) {
                            assetObj = cmpsObj.getJSONObject("dd");
                        } else if (!TextUtils.isEmpty(campaignId) && cmpsObj.has("prm") && cmpsObj.getJSONObject("prm").has(campaignId)) {
                            assetObj = cmpsObj.getJSONObject("prm");
                        } else if (cmpsObj.has("pgm") && isDcInstruction) {
                            Logger.logger.info("CustomVideoAds:: Deleting PGM node from PROD ad as DC instruction came");
                            cmpsObj.remove("pgm");
                        }
                        // The emptied group key is left in place here, unlike the backup branch;
                        // the length checks below treat an empty group like a missing one.
                        if (!TextUtils.isEmpty(campaignId) && assetObj != null && assetObj.has(campaignId)) {
                            assetObj.remove(campaignId);
                        }

                        SharedPreferences.Editor editor = prefs.edit();
                        // commit is synchronous, so the empty check runs only after the save
                        // succeeded. The adspot's data is dropped when dd and prm are both missing
                        // or empty and pgm is gone. Example: dd with 0 entries, no prm, no pgm and
                        // a config without the mediation key leads to deleteAdspotData.
                        if (editor.putString(adspotId2, prodDataObj.toString()).commit()
                                && (!cmpsObj.has("dd") || cmpsObj.getJSONObject("dd").length() < 1)
                                && (!cmpsObj.has("prm") || cmpsObj.getJSONObject("prm").length() < 1)
                                && !cmpsObj.has("pgm")) {
                            JSONObject config = this.adsConfig;
                            // A config carrying the mediation header key keeps the adspot's data
                            // even when no campaigns remain.
                            if (config != null && !config.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())) {
                                deleteAdspotData(context2, adspotId2, useCache2);
                            }
                        }
                    }
                }
            }
        } else {
            // Backup branch: edits asi.<adspotId>.bkp.cmps inside the master config string for
            // this package.
            SharedPreferences prefs =
                    SharedPrefsManager.INSTANCE.getPrefs(context2, "master_config_pref");
            String masterPref = prefs.getString("master_config_" + this.packageName, "");
            if (masterPref != null) {
                JSONObject masterObj = new JSONObject(masterPref);
                if (masterObj.has("asi")) {
                    JSONObject asi = masterObj.optJSONObject("asi");
                    if (asi != null && asi.has(adspotId2)) {
                        JSONObject adspotObj =
                                asi.getJSONObject(adspotId2);
                        if (adspotObj.has("bkp")) {
                            JSONObject backupAdObj =
                                    adspotObj.getJSONObject("bkp");
                            if (backupAdObj.has("cmps")) {
                                JSONObject cmpsObj =
                                        backupAdObj.getJSONObject("cmps");
                                JSONObject assetObj2 = null;
                                String assetKey = null;
                                // Order here is dd, then pgm for a DC instruction call, then prm,
                                // so with such a call and a pgm node present, a campaign held only
                                // in prm is not removed.
                                if (cmpsObj.has("dd") && cmpsObj.getJSONObject("dd").has(campaignId)) {
                                    assetObj2 = cmpsObj.getJSONObject("dd");
                                    assetKey = "dd";
                                    //dd level
                                } else if (cmpsObj.has("pgm") && isDcInstruction) {
                                    Logger.logger.info("CustomVideoAds:: Deleting PGM node from backup ad as DC instruction came");
                                    cmpsObj.remove("pgm");
                                } else if (cmpsObj.has("prm") && cmpsObj.getJSONObject("prm").has(campaignId)) {
                                    assetObj2 = cmpsObj.getJSONObject("prm");
                                    assetKey = "prm";
                                    //prm
                                }

                                if (assetObj2 != null && assetObj2.has(campaignId)) {
                                    assetObj2.remove(campaignId);
                                }
                                // Unlike the cached branch, a group left empty is removed along
                                // with its key.
                                if (assetObj2 != null && assetObj2.length() < 1) {
                                    cmpsObj.remove(assetKey);
                                }

                                SharedPreferences.Editor editor = prefs.edit();
                                if (editor != null) {
                                    SharedPreferences.Editor putString =
                                            editor.putString("master_config_" + this.packageName,
                                                    masterObj.toString());
                                    // commit blocks until saved and reports success; the cascade
                                    // below runs only on true.
                                    if (putString != null && putString.commit()) {
                                        isEditorApply = true;
                                    }
                                }
                                if (isEditorApply) {
                                    // size keeps the dd count, then the prm count; doesSizeMatch
                                    // ends true only when both are zero or missing. Example: dd
                                    // with 0 entries and prm with 2 gives size 0 then 2, so
                                    // nothing is deleted; dd with 1 entry stops at the first
                                    // check.
                                    int size = 0;
                                    boolean doesSizeMatch = false;
                                    if (cmpsObj.has("dd")) {
                                        size = cmpsObj.getJSONObject("dd").length();
                                    }
                                    if (size < 1) {
                                        doesSizeMatch = true;
                                    }
                                    if (doesSizeMatch) {
                                        if (cmpsObj.has("prm")) {
                                            size = cmpsObj.getJSONObject("prm").length();
                                        }
                                        doesSizeMatch = size < 1;
                                    }
                                    if (doesSizeMatch && !cmpsObj.has("pgm")) {
                                        JSONObject config = this.adsConfig;
                                        if (config != null && !config.has(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())) {
                                            // In this branch useCache2 is false, so
                                            // deleteAdspotData only logs and removes nothing.
                                            deleteAdspotData(context2, adspotId2, useCache2);
                                        }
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
     * Removes the adspot's whole entry from multiad_pref; a null context or useCache2 false leaves
     * the store as it is.
     */
    private void deleteAdspotData(Context context2, String adspotId2, boolean useCache2) {
        Logger.logger.info("CustomVideoAds:: " + adspotId2 + ": deleting adspot prod data");
        if (context2 != null && useCache2) {
            SharedPrefsManager.INSTANCE.removePref(context2, "multiad_pref", adspotId2);
        }
    }

    /**
     * Deletes an ad from its campaign in the stored cmps data
     */
    private final void deleteAd(String adspotId2, String campaignId, String adId, Context context2, boolean useCache2) throws JSONException {
        Logger.logger.info("CustomVideoAds:: " + adspotId2 + ": deleting ad : " + adId + " in campaign " + campaignId);
        // obj2 ends as the backup-store commit result, or stays null when no editor was obtained;
        // only TRUE lets the empty-campaign cascade run.
        Object obj2 = null;
        JSONObject cmpsObj = null;
        JSONObject campaignData = null;
        if (useCache2) {
            SharedPreferences prefs =
                    SharedPrefsManager.INSTANCE.getPrefs(context2, "multiad_pref");
            String prodData = prefs.getString(adspotId2, "");
            if (!TextUtils.isEmpty(prodData)) {
                JSONObject prodDataObj = new JSONObject(prodData);
                if (prodDataObj.has("asi") && prodDataObj.getJSONObject("asi").has(adspotId2)) {
                    JSONObject adspotObj =
                            prodDataObj.getJSONObject("asi").getJSONObject(adspotId2);
                    if (adspotObj.has("cmps")) {
                        cmpsObj = adspotObj.getJSONObject("cmps");
                        // dd is searched before prm; a campaign found in neither, or without an
                        // ads node, leaves the store unchanged and unsaved.
                        if (cmpsObj.has("dd") && cmpsObj.getJSONObject("dd").has(campaignId)) {
                            campaignData = cmpsObj.getJSONObject("dd").getJSONObject(campaignId);
                        } else if (cmpsObj.has("prm") && cmpsObj.getJSONObject("prm").has(campaignId)) {
                            campaignData = cmpsObj.getJSONObject("prm").getJSONObject(campaignId);
                        }

                        if (campaignData != null) {
                            if (campaignData.has("ads")) {
                                JSONObject adsObj = campaignData.getJSONObject("ads");
                                if (adsObj.has(adId)) {
                                    adsObj.remove(adId);
                                }
                                // After a successful synchronous save, a campaign left with no ads
                                // is deleted as a whole, which may in turn drop the adspot's data.
                                if (prefs.edit().putString(adspotId2, prodDataObj.toString()).commit() && adsObj.length() < 1) {
                                    deleteCampaign(context2, adspotId2, campaignId, useCache2, false);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            SharedPreferences prefs =
                    SharedPrefsManager.INSTANCE.getPrefs(context2, "master_config_pref");
            String masterPref = prefs.getString("master_config_" + this.packageName, "");
            if (masterPref != null) {
                JSONObject masterObj = new JSONObject(masterPref);
                if (masterObj.has("asi")) {
                    JSONObject asi = masterObj.optJSONObject("asi");
                    if (asi != null && asi.has(StringsKt.trim((CharSequence) adspotId2).toString())) {
                        JSONObject cmpsObj2 =
                                asi.getJSONObject(adspotId2);
                        // cmpsObj2 first holds the adspot node and is then reassigned to bkp.cmps;
                        // cmpsObj3 ends as the campaign found in dd or prm.
                        JSONObject cmpsObj3 = null;
                        if (cmpsObj2.has("bkp")) {
                            JSONObject backupAdObj =
                                    cmpsObj2.getJSONObject("bkp");
                            if (backupAdObj.has("cmps")) {
                                cmpsObj2 = backupAdObj.getJSONObject("cmps");
                                if (cmpsObj2.has("dd") && cmpsObj2.getJSONObject("dd").has(campaignId)) {
                                    //dd level
                                    cmpsObj3 = cmpsObj2.getJSONObject("dd").getJSONObject(campaignId);
                                } else if (cmpsObj2.has("prm") && cmpsObj2.getJSONObject("prm").has(campaignId)) {
                                    //prm
                                    cmpsObj3 = cmpsObj2.getJSONObject("prm").getJSONObject(campaignId);
                                }
                                if (cmpsObj3 != null && cmpsObj3.has("ads")) {
                                    JSONObject adsObj = cmpsObj3.getJSONObject("ads");
                                    if (adsObj.has(adId)) {
                                        adsObj.remove(adId);
                                    }
                                    SharedPreferences.Editor editor = prefs.edit();
                                    if (editor != null) {
                                        SharedPreferences.Editor putString = editor.putString("master_config_" + this.packageName, masterObj.toString());
                                        if (putString != null) {
                                            obj2 = Boolean.valueOf(putString.commit());
                                        }
                                    }
                                    if (Intrinsics.areEqual(obj2, Boolean.TRUE) && adsObj.length() < 1) {
                                        deleteCampaign(context2, adspotId2, campaignId, useCache2, false);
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
     * Acts on the first entry of the instruction array from the status URL, and each branch ends
     * by continuing the chain: ad-level outcomes resume selectAd in the same campaign,
     * campaign-level ones restart getAdDetails. fetchStatusInstructions passes the field lists as
     * skippedCampaignIds and skippedAdIds, so adding to them changes the selector's own state.
     */
    private final void handleStatusAction(String instruction, String adId, JSONObject adObj,
                                          JSONObject adsObj, JSONObject prodData, String campaignId,
                                          ArrayList<String> skippedCampaignIds, ArrayList<String> skippedAdIds,
                                          JSONObject campaignObj, JSONObject fcr, String expiry) throws JSONException {
        String action = null;
        String query = null;
        Logger.Companion log = Logger.logger;
        log.info(this.adspotId + ": proceedAfterValidation");
        log.info("CustomVideoAds:: " + this.adspotId + ": instruction for " + adId + " is: " + instruction);
        if (!TextUtils.isEmpty(instruction)) {
            // An instruction string that is not a JSON array throws JSONException out of this
            // method; an empty array leaves action null, which falls to the unexpected-value
            // branch.
            JSONArray instructionArray = new JSONArray(instruction);
            if (instructionArray.length() > 0) {
                JSONObject instruc = instructionArray.getJSONObject(0);
                Intrinsics.checkNotNullExpressionValue(instruc, "validation.getJSONObject(0)");
                if (instruc.has("action")) {
                    action = instruc.getString("action");
                }
                if (instruc.has("expiry")) {
                    query = instruc.getString("expiry");
                }

            }
            // Actions are matched after upper-casing, so da and DA both delete the ad. The switch
            // compares String hash codes and then equals; for example DA hashes to 68*31+65 =
            // 2173.
            String string = action == null ? null : action.toUpperCase(Locale.getDefault());
            if (string != null) {
                switch (string.hashCode()) {
                    case 2173:
                        if (string.equals("DA")) {
                            // isProd is passed as the store selector: true edits multiad_pref,
                            // false the backup node.
                            if (context != null) {
                                deleteAd(this.adspotId, campaignId, adId, context, this.isProd);
                            }
                            // Adding the id to skippedAds makes the following selectAd drop it
                            // from adsObj, so the campaign's next ad is tried.
                            skippedAdIds.add(adId);
                            log.info("CustomVideoAds:: " + this.adspotId + ": deleted ad: " + adId + " in campaign " + campaignId);
                            selectAd(adsObj, prodData, campaignId, campaignObj, fcr, expiry);
                            return;
                        }
                        break;
                    case 2175:
                        if (string.equals("DC")) {
                            if (context != null) {
                                deleteCampaign(context, this.adspotId, campaignId, this.isProd, false);
                            }
                            // DC restarts from getAdDetails, which strips this campaign from
                            // prodData before picking again.
                            skippedCampaignIds.add(campaignId);
                            log.info("CustomVideoAds:: " + this.adspotId + ": deleted campaign: " + campaignId);
                            getAdDetails(prodData);
                            return;
                        }
                        break;
                    case 2638:
                        if (string.equals("SA")) {
                            skippedAdIds.add(adId);
                            // The expiry is stored only when it parses as a millisecond time later
                            // than now; a non-numeric value throws inside the try, is logged, and
                            // the ad is still skipped.
                            if (!TextUtils.isEmpty(query)) {
                                try {
                                    Long expiryMillis = query == null ? null : Long.parseLong(query);
                                    long currentTime = Calendar.getInstance().getTimeInMillis();
                                    if (expiryMillis != null && context != null && expiryMillis.longValue() > currentTime) {
                                        Context context2 = context;
                                        Intrinsics.checkNotNull(context2);
                                        storeSkipExpiry(context2, this.adspotId, campaignId, adId, this.isProd, expiryMillis.longValue());
                                    }
                                } catch (Exception e) {
                                    Logger.logger.error("Exception in storing skip expiry for ad: " + e.getMessage());
                                }
                            }
                            log.info("CustomVideoAds:: " + this.adspotId + ": skipping ad: " + adId + " in campaign " + campaignId);
                            selectAd(adsObj, prodData, campaignId, campaignObj, fcr, expiry);
                            return;
                        }
                        break;
                    case 2640:
                        // Same as SA but stamps the expiry on the whole campaign by passing a null
                        // ad id, then restarts campaign selection.
                        if (string.equals("SC")) {
                            skippedCampaignIds.add(campaignId);
                            if (!TextUtils.isEmpty(query)) {
                                try {
                                    Long expiryMillis = query == null ? null : Long.parseLong(query);
                                    long currentTime = Calendar.getInstance().getTimeInMillis();
                                    if (expiryMillis != null && context != null && expiryMillis.longValue() > currentTime) {
                                        Context context3 = context;
                                        Intrinsics.checkNotNull(context3);
                                        storeSkipExpiry(context3, this.adspotId, campaignId, null, this.isProd, expiryMillis.longValue());
                                    }
                                } catch (Exception e2) {
                                    Logger.logger.error("CustomVideoAds:: Exception in storing skip expiry for campaign: " + e2.getMessage());
                                }
                            }
                            log.info("CustomVideoAds:: " + this.adspotId + ": skipping campaign: " + campaignId);
                            getAdDetails(prodData);
                            return;
                        }
                        break;
                    case 1818912567:
                        if (string.equals("NOACTION")) {
                            // The campaign id and ad id are written into the ad's own config under
                            // the header key names; adObj is a fresh object parsed from AdCache in
                            // selectAd, so the stored data is not changed.
                            if (adObj.has("config")) {
                                log.info("CustomImageListSelection " + this.adspotId + ": locally adding FCR and campaign id to headers");
                                JSONObject configObj = adObj.getJSONObject("config");
                                configObj.put(Constants.ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID.getResponseHeader(), campaignId);
                                configObj.put(Constants.ResponseHeaderKeys.JIO_AD_ID.getResponseHeader(), adId);
                                adObj.put("config", configObj);
                            }
                            String adCache = AdCache.Instance.getCachedAd(this.context, this.packageName);
                            JSONObject cacheAdConfig = null;
                            // Defaults when no frequency rule exists: index 0 is the iteration
                            // count and index 1 the limit, so the ad gets count 0 and limit 1.
                            ArrayList<Long> iterationCountList =
                                    CollectionsKt.arrayListOf(0L, 1L, 0L);
                            if (!TextUtils.isEmpty(adCache)) {
                                Intrinsics.checkNotNull(adCache);
                                cacheAdConfig = new JSONObject(adCache).optJSONObject("config");
                            }

                            log.info("CustomVideoAds:: " + this.adspotId + ": selected ad: " + adId + " in campaign " + campaignId);
                            // NOACTION also marks the ad as skipped so the next selectAd moves
                            // past it; the chain keeps collecting further ads until every campaign
                            // is used up.
                            skippedAdIds.add(adId);
                            ArrayList objs = new ArrayList();
                            objs.add(adObj);
                            objs.add(campaignObj);
                            objs.add(cacheAdConfig);
                            SelectedAd gotAd =
                                    new SelectedAd();
                            // With a frequency rule, FcapChecker supplies the counts from it
                            // instead of the defaults.
                            if (fcr != null) {
                                FcapChecker fcapChecker =
                                        new FcapChecker(this.context);
                                iterationCountList = fcapChecker.getIterationCounts(fcr);
                            }
                            gotAd.setAdId(adId);
                            gotAd.setCampaignType(this.camType);
                            gotAd.setAdObject(adObj);
                            gotAd.setCampaignObject(campaignObj);
                            gotAd.setUniqueId(gotAd.createUniqueId());
                            gotAd.setProd(this.isProd);
                            gotAd.setIterationLimit(iterationCountList.get(1));
                            gotAd.setIterationCount(iterationCountList.get(0));
                            // The campaign's config.e string read in proceedAdSelection, or null
                            // when absent.
                            gotAd.setExpiry(expiry);
                            this.deliveredAds.add(gotAd);
                            log.info("Adding " + adId + " into the adsToBeDelivered list");
                            selectAd(adsObj, prodData, campaignId, campaignObj, fcr, expiry);
                            return;
                        }
                        break;
                }
            }
            // Reached for an unknown action, a missing action, or a matching hash whose equals
            // check fails; the ad is skipped.
            log.warning(Intrinsics.stringPlus("Mod Status Url Returned unexpected value: ", string));
            log.info("CustomVideoAds:: " + this.adspotId + ": skipping ad: " + adId + " in campaign " + campaignId);
            skippedAdIds.add(adId);
            selectAd(adsObj, prodData, campaignId, campaignObj, fcr, expiry);
            return;
        }
        // An empty instruction string skips the ad.
        log.info("CustomVideoAds:: " + this.adspotId + ": empty status url result for " + adId + " in campaign " + campaignId + ": skipping it");
        skippedAdIds.add(adId);
        selectAd(adsObj, prodData, campaignId, campaignObj, fcr, expiry);
    }

    /**
     * Validates one campaign before its ads are tried: looks it up with findCampaign, reads
     * config.e as the expiry carried into each SelectedAd, rejects it while its stored skexpiry is
     * later than now, and checks its frequency rule when config.fcr exists. A valid campaign with
     * an ads node goes to selectAd; any other outcome marks the campaign skipped and restarts
     * getAdDetails. A null campaign id delivers null to the listener instead of the collected
     * list.
     */
    private final void proceedAdSelection(String selectedCampaign,
                                          JSONObject prodData) throws JSONException {
        String expiry = null;
        Logger.Companion log = Logger.logger;
        log.info(this.adspotId + " Inside proceedAdSelection");
        JSONObject fcrObj = null;
        if (selectedCampaign == null) {
            log.info("CustomVideoAds::  " + this.adspotId + ": No valid campaign available to select for adspot id " + this.adspotId);
            deliverResult(null);
            return;
        }
        log.info("CustomVideoAds::  " + this.adspotId + ": Selected campaign Id: " + selectedCampaign);
        JSONObject campaignObj =
                findCampaign(prodData, selectedCampaign);
        if (campaignObj != null) {
            JSONObject configObj =
                    campaignObj.optJSONObject("config");
            if (configObj != null && configObj.has("e")) {
                expiry = configObj.getString("e");
            }
            log.info("CustomVideoAds::  " + this.adspotId + ": Expiry for " + selectedCampaign + " is : " + expiry);
            boolean isValid = true;
            // skexpiry is compared as milliseconds against Calendar time, so only a stored value
            // later than now blocks the campaign.
            if (campaignObj.has("skexpiry")) {
                long skipExpiry = campaignObj.getLong("skexpiry");
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (skipExpiry > currentTime) {
                    log.info("CustomVideoAds::  " + this.adspotId + ": skip expiry for campaign " + selectedCampaign + ": " + skipExpiry + " not yet elapsed");
                    isValid = false;
                }
            }
            // fcrObj is kept only when the cap is actually checked, so a campaign without a rule
            // reaches selectAd with a null fcrObj and its ads get the default counts.
            if (isValid && campaignObj.has("config") && campaignObj.getJSONObject("config").has("fcr")) {
                fcrObj = campaignObj.getJSONObject("config").getJSONObject("fcr");
                log.info("CustomVideoAds:: " + this.adspotId + ": checking for FCAP rules");
                isValid = new FcapChecker(this.context).checkFcap(this.adspotId, selectedCampaign, fcrObj);
            } else {
                log.info("CustomVideoAds:: " + this.adspotId + ": NO FCAP rules available for " + selectedCampaign);
            }
            log.info("CustomVideoAds::  " + this.adspotId + ": campaign Id " + selectedCampaign + " isValid: " + isValid + " ");
            if (isValid) {
                if (campaignObj.has("ads")) {
                    JSONObject adsObj = campaignObj.getJSONObject("ads");
                    Intrinsics.checkNotNullExpressionValue(adsObj, "adsObj");
                    selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                    return;
                }
                log.info("CustomVideoAds::  " + this.adspotId + ": selected campaign: " + selectedCampaign + " does not have ads node. skipping it.");
                this.skippedCampaigns.add(selectedCampaign);
                getAdDetails(prodData);
                return;
            }
            this.skippedCampaigns.add(selectedCampaign);
            getAdDetails(prodData);
            return;
        }
        log.info("CustomVideoAds::  " + this.adspotId + ": campaign details unavailable to for adspot id " + this.adspotId);
        this.skippedCampaigns.add(selectedCampaign);
        getAdDetails(prodData);
        return;
    }

    /**
     * Calls the first URL in the ad's mod.surl array after macro replacement and passes the
     * instructions array from the JSON reply to handleStatusAction. Every other outcome, from a
     * missing or empty surl array to an empty or non-JSON reply, a reply without instructions or a
     * network error, marks the ad skipped and resumes selectAd. When a request is sent, the chain
     * resumes only inside the listener.
     */
    private final void fetchStatusInstructions(String selectedAd,
                                               JSONObject modObj,
                                               JSONObject adObj,
                                               JSONObject adsObj,
                                               JSONObject prodData,
                                               String selectedCampaign,
                                               JSONObject campaignObj,
                                               JSONObject fcrObj,
                                               String expiry) {
        try {
            Logger.Companion log = Logger.logger;
            log.info("CustomVideoAds:: " + this.adspotId + " :Inside proceedwithvalidation");
            if (modObj.has("surl")) {
                JSONArray statusUrlArray = modObj.getJSONArray("surl");
                Intrinsics.checkNotNullExpressionValue(statusUrlArray, "modObj.getJSONArray(Cons…erConfigKeys.STATUS_URLS)");
                if (statusUrlArray.length() > 0 && statusUrlArray.get(0) != null) {
                    String url = statusUrlArray.get(0).toString();
                    // Only the context, ccbString and adType feed the macro replacement; every
                    // other argument is null, 0 or false.
                    String instructionUrl = AdUtils.replaceMacros(
                            this.context, url, null, this.ccbString, null, null,
                            null, null,
                            this.adType, null, 0,
                            false, null, null, null,
                            false);
                    // An empty built URL skips the ad and continues with the next one.
                    if (!TextUtils.isEmpty(instructionUrl)) {
                        log.info("CustomVideoAds:: " + this.adspotId + " :instruction Url of " + selectedCampaign + "-" + selectedAd + ": " + instructionUrl);
                        NetworkRequest2 networkRequest =
                                new NetworkRequest2(this.context);

                        NetworkTaskListener listener =
                                (NetworkTaskListener) new NetworkTaskListener() {

                                    @Override
                                    public void onSuccess(String response,
                                                          Map<String, String> headers) {
                                        try {
                                            // An empty body and a body that is not a JSON object
                                            // are both treated as no instruction and skip the ad.
                                            if (!TextUtils.isEmpty(response)) {
                                                Intrinsics.checkNotNull(response);
                                                JSONObject responseObj;
                                                try {
                                                    responseObj = new JSONObject(response);
                                                } catch (JSONException e) {
                                                    Logger.logger.info("CustomVideoAds:: " + adspotId + ": status url response is not valid JSON for " + selectedAd + " in campaign " + selectedCampaign + ": skipping it");
                                                    skippedAds.add(selectedAd);
                                                    AdSelector.this.selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                                                    return;
                                                }
                                                if (responseObj.has("instructions")) {
                                                    JSONArray jsonArray =
                                                            responseObj.getJSONArray(
                                                                    "instructions"
                                                            );
                                                    Intrinsics.checkNotNullExpressionValue(jsonArray, "responseObj.getJSONArray…                        )");
                                                    // The array is turned back into a string because
                                                    // handleStatusAction parses it again and reads only
                                                    // its first entry.
                                                    String instruction =
                                                            jsonArray.toString();
                                                    Intrinsics.checkNotNullExpressionValue(instruction, "instruction.toString()");
                                                    AdSelector.this.handleStatusAction(instruction, selectedAd, adObj, adsObj, prodData, selectedCampaign, skippedCampaigns, skippedAds, campaignObj, fcrObj, expiry);
                                                    return;
                                                }
                                                Logger.logger.info("CustomVideoAds:: " + adspotId + ": status url array does not have instruction node for " + selectedAd + " in campaign " + selectedCampaign + ": skipping it");
                                                skippedAds.add(selectedAd);
                                                AdSelector.this.selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                                                return;
                                            }
                                            Logger.logger.info("CustomVideoAds:: " + adspotId + ": status url response is empty for " + selectedAd + " in campaign " + selectedCampaign + ": skipping it");
                                            skippedAds.add(selectedAd);
                                            AdSelector.this.selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                                        } catch (Throwable th) {
                                            // A JSONException thrown later in the chain escapes
                                            // the callback unchecked instead of skipping the ad.
                                            throw sneakyThrow(th);
                                        }
                                    }

                                    @Override
                                    public void onError(int i,
                                                        Object errorData) {
                                        // Any network error skips the ad; errorData is only
                                        // logged.
                                        Logger.Companion log = Logger.logger;
                                        String str = "CustomVideoAds:: " + AdSelector.this.adspotId + ": status url responded with error for " + selectedAd + " in campaign " + selectedCampaign + ": skipping it. error response: ";
                                        log.info(str + (errorData == null ? null : errorData.toString()));
                                        skippedAds.add(selectedAd);
                                        AdSelector.this.selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                                    }
                                }
                                ;
                        // The method returns right after sending; the outcome arrives through the
                        // listener.
                        networkRequest.send(0, instructionUrl, null, null, 5, listener);
                        return;
                    }
                    log.info("CustomVideoAds:: " + this.adspotId + ": status url empty for " + selectedAd + " in campaign " + selectedCampaign + ": skipping it");
                    this.skippedAds.add(selectedAd);
                    selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                    return;
                }
                log.info("CustomVideoAds:: " + this.adspotId + ": status url array empty for " + selectedAd + " in campaign " + selectedCampaign + ": skipping it");
                this.skippedAds.add(selectedAd);
                selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                return;
            }
            log.info("CustomVideoAds:: " + this.adspotId + ": status url node unavailable for " + selectedAd + " in campaign " + selectedCampaign + ": skipping it");
            this.skippedAds.add(selectedAd);
            selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Tries the first ad still in adsObj: drops every id in skippedAds, takes the first remaining
     * key, loads that ad's details through AdCache, and rejects it if its skexpiry is later than
     * now or it has no mod node. A passing ad goes to targeting when a targeting value is set and
     * mod.trgt.cde exists, otherwise straight to fetchStatusInstructions. Each rejection adds the
     * id to skippedAds and calls selectAd again, which ends because the next call removes that id;
     * an empty adsObj or key marks the campaign skipped and returns to getAdDetails.
     */
    private final void selectAd(JSONObject adsObj, JSONObject prodData,
                                String selectedCampaign,
                                JSONObject campaignObj,
                                JSONObject fcrObj, String expiry) {
        Logger.Companion log = Logger.logger;
        log.info("CustomVideoAds::  " + this.adspotId + ": inside selectAd()");
        if (selectedCampaign == null) {
            log.info("CustomVideoAds:: " + this.adspotId + ": null campaign id");
            getAdDetails(prodData);
        } else if (adsObj.length() <= 0) {
            log.info("CustomVideoAds:: " + this.adspotId + ": Ad object is null/already used so skipping campaign " + selectedCampaign + " skipping it");
            this.skippedCampaigns.add(selectedCampaign);
            getAdDetails(prodData);
        } else {
            // adsObj is changed in place. Example: with ads a1 and a2 and a1 lacking a mod node,
            // a1 is added to skippedAds, the next call removes it here, and a2 is proposed.
            for (String skippedAd : this.skippedAds) {
                if (adsObj.has(skippedAd)) {
                    adsObj.remove(skippedAd);
                }
            }
            ObjectRef<String> adKey = new ObjectRef<>();
            adKey.element = "";
            Iterator<String> keys = adsObj.keys();
            if (keys.hasNext()) {
                adKey.element = keys.next();
            }
            if (!TextUtils.isEmpty(adKey.element)) {
                try {
                    JSONObject adObj = null;
                    AdCache instance = AdCache.Instance;
                    Context context2 = this.context;
                    String adspotId2 = this.adspotId;
                    Object obj = adKey.element;
                    Intrinsics.checkNotNull(obj);
                    // The full ad object comes from AdCache by adspot, campaign and ad key rather
                    // than from adsObj, and is parsed into a new object, so later edits to adObj
                    // do not touch adsObj.
                    String adDetails = instance.getAdDetails(context2, adspotId2,
                            selectedCampaign, (String) obj, this.isProd,
                            this.packageName);
                    if (!TextUtils.isEmpty(adDetails)) {
                        adObj =
                                new JSONObject(adDetails);
                    }
                    if (adObj != null) {
                        Logger.Companion log2 = Logger.logger;
                        log2.info("CustomVideoAds::  " + this.adspotId + ": Proposing to use ad: " + adKey.element + " from campaignid " + selectedCampaign);
                        // A holder object so TargetingCallback can write the targeting result into
                        // it.
                        final BooleanRef isAdValid = new BooleanRef();
                        isAdValid.element = true;
                        if (adObj.has("skexpiry")) {
                            long skipExpiry2 = adObj.getLong("skexpiry");
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            if (skipExpiry2 > currentTime) {
                                log2.info("CustomVideoAds::  " + this.adspotId + ": skip expiry for campaign " + selectedCampaign + " & ad " + adKey.element + ": " + skipExpiry2 + " not yet elapsed");
                                isAdValid.element = false;
                            }
                        }
                        if (isAdValid.element) {
                            if (adObj.has("mod")) {
                                JSONObject modObj =
                                        adObj.getJSONObject("mod");
                                log2.info(Intrinsics.stringPlus("CustomVideoAds::  te value = ", this.targetingValue));
                                // Targeting runs only when a targeting value is set and mod has
                                // trgt; otherwise the ad goes to the status check unfiltered.
                                boolean isTargetingRequired = !TextUtils.isEmpty(this.targetingValue);
                                log2.info("CustomVideoAds::  " + this.adspotId + ": should perform targeting: " + isTargetingRequired + " & mod obj has targeting: " + modObj.has("trgt"));
                                if (isTargetingRequired && modObj.has("trgt")) {
                                    JSONObject trgtObj =
                                            modObj.getJSONObject("trgt");
                                    if (trgtObj.has("cde")) {
                                        String customExpData = trgtObj.getString("cde");
                                        JSONObject customKeyValue =
                                                new JSONObject();
                                        // Only metadata keys starting with md_, matched
                                        // case-sensitively, are passed; for example md_age is kept
                                        // and age is dropped.
                                        Iterable metadataKeys = this.metadata.keySet();
                                        Intrinsics.checkNotNullExpressionValue(metadataKeys, "metadata.keys");
                                        Iterator keyIterator = metadataKeys.iterator();
                                        while (keyIterator.hasNext()) {
                                            Object element = keyIterator.next();
                                            String metadataKey = (String) element;
                                            Intrinsics.checkNotNullExpressionValue(metadataKey, "it");
                                            if (StringsKt.startsWith(metadataKey, "md_", false)) {
                                                customKeyValue.put(metadataKey, this.metadata.get(metadataKey));
                                            }
                                        }
                                        Logger.Companion log3 = Logger.logger;
                                        log3.info(Intrinsics.stringPlus("CustomVideoAds::  metadata: ", this.metadata));
                                        log3.info("CustomVideoAds::  " + this.adspotId + ": data for ad level targeting check: custom key object: " + customKeyValue + " matching with custom data expression: " + customExpData);
                                        Context context3 = this.context;
                                        // The targeting WebView needs an Activity; with any other
                                        // context the targeted ad is skipped.
                                        if (!(context3 instanceof Activity)) {
                                            this.skippedAds.add(adKey.element);
                                            selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                                            return;
                                        }
                                        if (this.targetingWebView == null) {
                                            this.targetingWebView = new TargetingWebView((Activity) context3);
                                        }
                                        TargetingWebView targetingWebView2 = this.targetingWebView;
                                        Intrinsics.checkNotNull(targetingWebView2);
                                        String str = this.adspotId;
                                        Intrinsics.checkNotNullExpressionValue(customExpData, "customExpData");
                                        // The call returns at once; TargetingCallback later either
                                        // starts the status check or skips the ad and resumes
                                        // selectAd, using the same adKey and isAdValid holders.
                                        targetingWebView2.checkAdLevelTargeting(str, customExpData, customKeyValue,
                                                new TargetingCallback(isAdValid, this, adKey, modObj, adObj, adsObj,
                                                        prodData, selectedCampaign, campaignObj, fcrObj, expiry));
                                        return;
                                    }
                                    // trgt without cde falls through to the status check with no
                                    // targeting.
                                    String str = adKey.element;
                                    Intrinsics.checkNotNullExpressionValue(modObj, "modObj");
                                    fetchStatusInstructions(str, modObj, adObj, adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                                    return;
                                }
                                String str2 = adKey.element;
                                Intrinsics.checkNotNullExpressionValue(modObj, "modObj");
                                fetchStatusInstructions(str2, modObj, adObj, adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                                return;
                            }
                            log2.info("CustomVideoAds::  " + this.adspotId + ": proposed ad :" + adKey.element + " does not have mod node. skipping it");
                            this.skippedAds.add(adKey.element);
                            selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                            return;
                        }
                        this.skippedAds.add(adKey.element);
                        selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                        return;
                    }
                    Logger.logger.info("CustomVideoAds::  " + this.adspotId + ": details not available for " + adKey.element + " in campaign " + selectedCampaign + " skipping it");
                    this.skippedAds.add(adKey.element);
                    selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                } catch (Exception e) {
                    Logger.logger.error("CustomVideoAds::  " + this.adspotId + ": Error while ad selection in ad id " + adKey.element + ":");
                    ArrayList<String> skippedAdList = this.skippedAds;
                    Object obj2 = adKey.element;
                    Intrinsics.checkNotNull(obj2);
                    skippedAdList.add((String) obj2);
                    selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
                }
            } else {
                // Reached when removing skipped ids leaves no key, or the first key is empty; the
                // campaign is then given up.
                Logger.logger.info("CustomVideoAds:: " + this.adspotId + ": no valid ad for campaign " + selectedCampaign + " skipping it");
                this.skippedCampaigns.add(selectedCampaign);
                getAdDetails(prodData);
            }
        }
    }

    /**
     * Entry point and restart point of selection. It strips every skipped campaign from the cpd,
     * prm and dd groups and removes the pgm group, then walks the remaining group keys and takes
     * the first campaign id of the first group whose first id is non-empty, recording each visited
     * group in camType. With a campaign it moves to proceedAdSelection; with no id picked, or a
     * null prodData, it hands deliveredAds to the listener.
     */
    public final void getAdDetails(JSONObject prodData) {
        try {
            Logger.logger.info("CustomImageListSelection " + this.adspotId + ": Inside getAdDetails()");
            String selectedCampaign = null;
            if (prodData != null) {
                if (prodData.has("cpd")) {
                    JSONObject campaigns = prodData.getJSONObject("cpd");
                    for (String campaignId : this.skippedCampaigns) {
                        if (campaigns.has(campaignId)) {
                            campaigns.remove(campaignId);
                        }
                    }
                }
                if (prodData.has("prm")) {
                    JSONObject prm = prodData.getJSONObject("prm");
                    for (String campaignId : this.skippedCampaigns) {
                        if (prm.has(campaignId)) {
                            prm.remove(campaignId);
                        }
                    }
                }
                if (prodData.has("dd")) {
                    JSONObject dd = prodData.getJSONObject("dd");
                    for (String campaignId : this.skippedCampaigns) {
                        if (dd.has(campaignId)) {
                            dd.remove(campaignId);
                        }
                    }
                }
                // pgm campaigns are never picked here; the group is dropped before the walk.
                if (prodData.has("pgm")) {
                    prodData.remove("pgm");
                }

                // A group key whose value is not a JSON object makes getJSONObject throw, and
                // sneakyThrow rethrows it from this method.
                Iterator<String> camTypekeys = prodData.keys();
                Intrinsics.checkNotNullExpressionValue(camTypekeys, "camTypekeys");
                while (true) {
                    if (!camTypekeys.hasNext()) {
                        break;
                    }
                    String key = camTypekeys.next();
                    this.camType = key;
                    Intrinsics.checkNotNull(key);
                    JSONObject camTypeObject = prodData.getJSONObject(key);
                    Iterator<String> campaignIdKeys =
                            camTypeObject.keys();
                    // Only the first campaign id of each group is looked at; an empty first id
                    // moves on to the next group.
                    if (campaignIdKeys.hasNext()) {
                        selectedCampaign = campaignIdKeys.next();
                        if (selectedCampaign != null && !Intrinsics.areEqual(selectedCampaign, "")) {
                            break;
                        }
                    }
                }
                // Only a null id ends selection; an empty id from the last group visited still
                // goes to proceedAdSelection.
                if (selectedCampaign == null && TextUtils.isEmpty(selectedCampaign)) {
                    Logger.logger.info("CustomVideoAds::  " + this.adspotId + ": No campaigns available to select for adspot id " + this.adspotId);
                    deliverResult(this.deliveredAds);
                    return;
                } else {
                    proceedAdSelection(selectedCampaign, prodData);
                    return;
                }
            }
            Logger.logger.info("CustomVideoAds::  " + this.adspotId + ": No campaigns available to select for adspot id " + this.adspotId + " Signage");
            deliverResult(this.deliveredAds);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Package-visible bridges so TargetingCallback can read adspotId and call the private
     * selection steps.
     */
    public static final String access$getAdspotId$p(AdSelector selector) {
        return selector.adspotId;
    }

    public static final void access$handleStatusAction(AdSelector selector, String instruction, String adId,
                                                       JSONObject adObj, JSONObject adsObj, JSONObject prodData,
                                                       String campaignId, ArrayList<String> skippedCampaignIds,
                                                       ArrayList<String> skippedAdIds, JSONObject campaignObj,
                                                       JSONObject fcr, String expiry) throws JSONException {
        selector.handleStatusAction(instruction, adId, adObj, adsObj, prodData, campaignId, skippedCampaignIds,
                skippedAdIds, campaignObj, fcr, expiry);
    }

    public static final void access$fetchStatusInstructions(AdSelector selector, String selectedAd, JSONObject modObj,
                                                            JSONObject adObj, JSONObject adsObj, JSONObject prodData,
                                                            String selectedCampaign, JSONObject campaignObj,
                                                            JSONObject fcrObj, String expiry) {
        selector.fetchStatusInstructions(selectedAd, modObj, adObj, adsObj, prodData, selectedCampaign, campaignObj,
                fcrObj, expiry);
    }

    public static final void access$selectAd(AdSelector selector, JSONObject adsObj, JSONObject prodData,
                                             String selectedCampaign, JSONObject campaignObj, JSONObject fcrObj,
                                             String expiry) {
        selector.selectAd(adsObj, prodData, selectedCampaign, campaignObj, fcrObj, expiry);
    }

    /**
     * Reports through the listener together with adsConfig; a JSONException from the listener
     * passes to the caller.
     */
    private final void deliverResult(ArrayList<SelectedAd> arrayList)
            throws JSONException {
        this.responseListener.onAdsSelected(arrayList, this.adsConfig);
    }

    /**
     * Returns the live list rather than a copy, so additions by TargetingCallback affect later
     * picks.
     */
    public final ArrayList<String> getSkippedAds() {
        return skippedAds;
    }

    public final ArrayList<String> getSkippedCampaigns() {
        return skippedCampaigns;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Receives the collected ads, or null from proceedAdSelection's null-campaign branch, together
     * with the adsConfig given to the constructor.
     */
    public static interface ResponseListener {
        void onAdsSelected(ArrayList<SelectedAd> adsList, JSONObject config) throws JSONException;
    }

}
