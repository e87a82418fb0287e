/*
 * Builds a flat string map that describes one ad event and hands it to the VAST ad manager's
 * callback for tracking. Values from the current AdManager.adEvents config go in first, then the
 * caller's extras, then an event-specific "parameters" entry, then media and companion ids.
 * Because later steps overwrite earlier keys of the same name, this order matters. Every exception
 * is caught and printed, so sendEvent never throws to its caller.
 */
package app.ui;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

public class AdsTracker {

    public static void sendEvent(Context context, String event, HashMap<String, String> extraParams) {

        try {
            String categoryId;
            int initialDuration;
            int consumptionDuration;
            HashMap<String, String> params = new HashMap<>();
            params.put("ev", event);

            DaastAdModel adEvents = AdManager.adEvents;
            if (adEvents != null) {
                DaastAdModel.AdModelConfig adModelConfig = adEvents.config;
                categoryId = adModelConfig.adType;
                consumptionDuration = adModelConfig.maxAds;
                initialDuration = adModelConfig.durationSeconds;
                params.put("cat_id", categoryId);
                params.put("consumption_duration", Integer.toString(consumptionDuration));
                params.put("initial_duration", Integer.toString(initialDuration));
                // The optional config strings are added only when non-empty, so their keys are
                // absent rather than blank.
                if(StringUtils.isNotEmpty(AdManager.adEvents.config.campaignId))
                {
                    params.put("spend", AdManager.adEvents.config.campaignId);
                }
                if(StringUtils.isNotEmpty(AdManager.adEvents.config.adUnitId))
                {
                    params.put("factor", AdManager.adEvents.config.adUnitId);
                }
                if(StringUtils.isNotEmpty(AdManager.adEvents.config.tagString))
                {
                    params.put("cps", AdManager.adEvents.config.tagString);
                }
            } else {
                // Without loaded ad events these defaults are used, so an "initial_duration" event
                // still reports "Initial_Duration=0".
                categoryId = "";
                initialDuration = 0;
                consumptionDuration =0;
            }
            // putAll overwrites matching keys, so extras replace the config values but are
            // themselves replaced by the "parameters" entry set below.
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            // Exact matches are tested before the substring test, so "initial_duration" never
            // takes the media_ad branch; for example event "media_ad_click" with adType "x" yields
            // parameters "CAT_ID=x".
            if (event.equals("initial_duration")) {
                params.put("parameters", "Initial_Duration=" + Integer.toString(initialDuration));
            } else if (event.contains("media_ad")) {
                params.put("parameters", "CAT_ID=" + categoryId);
            } else if (event.equals("consumption_clock")) {
                params.put("parameters", "Consumption_Duration=" + Integer.toString(consumptionDuration));
            }

            DaastAdModel currentAdEvents = AdManager.adEvents;
            if (currentAdEvents != null) {
                AdModel adModel = currentAdEvents.linearAdModel;
                // The scan runs only for a non-empty list whose first file is present, and it
                // stops at the first file whose url is "AUDIO", reporting that file's type as
                // media_id.
                if (adModel != null && adModel.mediaFiles != null && adModel.mediaFiles.size() > 0 && currentAdEvents.linearAdModel.mediaFiles.get(0) != null) {
                    Iterator<AdModel.MediaFile> iterator = currentAdEvents.linearAdModel.mediaFiles.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        AdModel.MediaFile mediaFile = iterator.next();
                        if (mediaFile.url.equals("AUDIO")) {
                            params.put("media_id", "" + mediaFile.type);
                            break;
                        }
                    }
                }

                CompanionAdModelBase companionAdModelBase = null;
                // Only events containing "audio_companion" look up a companion ad; other events
                // never get companion_id or slot_id.
                if (event.contains("audio_companion")) {
                    companionAdModelBase = currentAdEvents.findCompanionAd(context);
                }
                if (companionAdModelBase != null) {
                    params.put("companion_id", companionAdModelBase.companionId);
                    params.put("slot_id", companionAdModelBase.adSlotId);
                }
            }

            DebugLog.logDebug("MediaAdsTracker", "Ad Params : " + params.toString());
            try {
                // The manager's callback is cast to AudioAdManager.AdCallback, so it must
                // implement that type; a failure here is printed by this inner catch.
                if (VastAdManager.getInstance() != null) {
                    ((AudioAdManager.AdCallback) VastAdManager.getInstance().callback).trackAdEvent(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
