/*
 * Turns JSON response text into ad objects and a content configuration, through methods reached
 * via the shared Companion instance. parseAds walks a nested success and result tree, builds one
 * AdData2 per ad whose image size map yields a match, and pairs that list with image load
 * requests; failures inside the walk are logged and skipped so one bad entry does not drop the
 * rest. parseContent reads ids and a map of time-ranged slots into an AdConfigProvider, returning
 * null on empty input or any parse error.
 */
package ads.response;

import ads.config.AdConfigProvider;
import ads.nativead2.GifLoadRequest;
import app.logging.AdUtils;
import app.logging.Logger;
import kotlin.Pair;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdResponseParser {
    /**
     * The shared instance through which both parse methods are called.
     */
    public static final Companion Companion = new Companion(null);

    public final static class Companion {
        private Companion() {}

        /**
         * Forwards to the private no-argument constructor and ignores the marker, which may be
         * null as in the field above.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Walks result.asi -> cmps.dd -> ads and keeps each ad with the image size closest to the requested one
        public final Pair<ArrayList<AdData2>, HashMap<String, GifLoadRequest>> parseAds(String jsonString, int[] images) throws Exception {
            Pair<ArrayList<AdData2>, HashMap<String, GifLoadRequest>> adDataSlotsPair;
            // images must hold at least two entries; their order is kept, since the chosen size
            // key is later built as first, then x, then second.
            Pair<Integer, Integer> size2 = new Pair<>(images[0], images[1]);
            ArrayList<AdData2> adDataList = new ArrayList<>();
            Map<String, GifLoadRequest> imagesUrls = new HashMap<>();
            // A malformed top-level string throws here, before any try, so the exception leaves
            // the method instead of being logged.
            JSONObject ads = new JSONObject(jsonString);
            if (ads.has("success")) {
                String isSuccess = ads.optString("success");
                // success may be a boolean or a string; optString turns true into "true" and
                // parseBoolean accepts it in any letter case, so "TRUE" passes while "yes" or "1"
                // gives empty results.
                if (!TextUtils.isEmpty(isSuccess) && Boolean.parseBoolean(isSuccess) &&
                        ads.has("result")) {
                    JSONObject jsonObject = ads.getJSONObject("result");
                    if (jsonObject.has("asi")) {
                        JSONObject asiJsonObject = jsonObject.optJSONObject("asi");
                        Iterator<String> asiIterator = asiJsonObject.keys();
                        while (asiIterator.hasNext()) {
                            // Each asi entry gets its own try, so an exception while reading one
                            // entry is logged and the loop moves to the next key.
                            try {
                                String asiKey = asiIterator.next();
                                JSONObject cmpsJsonObject = asiJsonObject.optJSONObject(asiKey);
                                // Entries that are not objects, or lack cmps, dd or ads objects,
                                // are skipped quietly with continue rather than logged.
                                if (cmpsJsonObject == null) {
                                    continue;
                                }
                                JSONObject ddJsonObject = cmpsJsonObject.optJSONObject("cmps");
                                if (ddJsonObject == null) {
                                    continue;
                                }
                                JSONObject adsJsonObject = ddJsonObject.optJSONObject("dd");
                                if (adsJsonObject == null) {
                                    continue;
                                }
                                Iterator<String> adsIterator = adsJsonObject.keys();
                                while (adsIterator.hasNext()) {

                                    try {
                                        String asiKey2 = adsIterator.next();
                                        JSONObject adJsonObject = adsJsonObject.optJSONObject(asiKey2);
                                        if (adJsonObject == null) {
                                            continue;
                                        }
                                        JSONObject jsonObject1 = adJsonObject.optJSONObject("ads");
                                        if (jsonObject1 == null) {
                                            continue;
                                        }
                                        Iterator<String> adsIterator2 = jsonObject1.keys();
                                        while (adsIterator2.hasNext()) {
                                            // Unlike the outer loops, an exception caught at this
                                            // level stops the scan of the remaining ads in this dd
                                            // entry through break.
                                            try {
                                                String adKey = adsIterator2.next();
                                                Logger.Companion.debug("AdId: " + adKey);
                                                JSONObject adDetailObject = jsonObject1.optJSONObject(adKey);
                                                if (adDetailObject != null) {
                                                    try {
                                                        // The ad body arrives as a string holding JSON, so
                                                        // it is parsed a second time here; an empty or
                                                        // absent value skips the ad.
                                                        String metaData = adDetailObject.optString("ad");
                                                        if (!TextUtils.isEmpty(metaData)) {
                                                            JSONObject metaDataJsonObject = new JSONObject(metaData);
                                                            AdData2 adData2 = new AdParser().parse(metaDataJsonObject);
                                                            adData2.setAdId(adKey);
                                                            String str =(adData2.getImageUrl());
                                                            // The image field must be JSON object text; if it is
                                                            // null or not an object this throws, the catch below
                                                            // logs it, and the ad is left out of the list.
                                                            JSONObject jsonObject2 = new JSONObject(str);
                                                            var availableSize = jsonObject2.keys();
                                                            ArrayList<String> availableSizeList = new ArrayList<>();
                                                            while (availableSize.hasNext()) {
                                                                availableSizeList.add(availableSize.next());
                                                            }
                                                            Logger.Companion.info("Available List = " + availableSizeList);
                                                            // A null result means no size fits, and the ad is
                                                            // dropped from both the list and the map. For a
                                                            // returned pair of 320 and 50, the lookup key
                                                            // becomes 320x50.
                                                            Pair<Integer, Integer> selectedSize = SizeMatcher.Companion.findMatchingSize(size2, availableSizeList);
                                                            if (selectedSize != null) {
                                                                Logger.Companion.info("Selected Size: " + selectedSize.getFirst() + " X " + selectedSize.getSecond());
                                                                String url = jsonObject2.optString(selectedSize.getFirst() + "x" + selectedSize.getSecond());
                                                                adData2.setImageUrl(url);
                                                                adDataList.add(adData2);
                                                                // The map key is fixed, so each kept ad replaces the
                                                                // previous entry; after the loop the map holds at
                                                                // most one request, for the last ad added.
                                                                imagesUrls.put("mainImageByteArray", new GifLoadRequest(adData2.getImageUrl(), null, selectedSize.getFirst(), selectedSize.getSecond(), false));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Logger.Companion.debug(AdUtils.stackTraceOf(e));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Logger.Companion.debug("" + AdUtils.stackTraceOf(e));
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.Companion.debug("" + AdUtils.stackTraceOf(e));
                                    }
                                }
                            } catch (Exception e) {
                                Logger.Companion.debug("" + AdUtils.stackTraceOf(e));
                            }
                        }
                    }
                }
            }
            // The map was created as a HashMap, so the cast holds; when success is false or a
            // level is missing, both the list and the map come back empty, never null.
            adDataSlotsPair = new Pair<>(adDataList, (HashMap) imagesUrls);
            return adDataSlotsPair;
        }

        /**
         * Returns null for null or empty input and for any exception while parsing; otherwise each
         * id field is set only when its key is present.
         */
        public final AdConfigProvider parseContent(String jsonString) {
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    AdConfigProvider adContent = new AdConfigProvider();
                    JSONObject contentObject = new JSONObject(jsonString);
                    if (contentObject.has("primaryContentId"))
                        adContent.setPrimaryContentId(contentObject.optString("primaryContentId"));
                    if (contentObject.has("contentId"))
                        adContent.setContentId(contentObject.optString("contentId"));
                    if (contentObject.has("contentSource"))
                        adContent.setContentSource(contentObject.optString("contentSource"));
                    if (contentObject.has("slots")) {
                        JSONObject slotsJsonObject = contentObject.optJSONObject("slots");
                        if (slotsJsonObject != null) {
                            Iterator<String> slotIterator = slotsJsonObject.keys();
                            ArrayList<AdConfigProvider.Slot> runTimes = new ArrayList<>();
                            while (slotIterator.hasNext()) {
                                // Each key under slots becomes a slot id; values that are not JSON
                                // objects are skipped.
                                String Slot = slotIterator.next();
                                JSONObject jsonObject = slotsJsonObject.optJSONObject(Slot);
                                if (jsonObject != null) {
                                    AdConfigProvider.Slot.TimeRange time = new AdConfigProvider.Slot.TimeRange();
                                    // optLong yields 0 for a missing or non-numeric timestamp, so
                                    // such a slot gets a range starting or ending at 0.
                                    long start = jsonObject.optLong("startTimeStamp");
                                    long end = jsonObject.optLong("endTimeStamp");
                                    // product stays a raw JSONArray and is null when absent or not
                                    // an array.
                                    JSONArray productArray = jsonObject.optJSONArray("product");

                                    time.setStartTimeStamp(start);
                                    time.setEndTimeStamp(end);
                                    AdConfigProvider.Slot slot = new AdConfigProvider.Slot();
                                    slot.setSlotId(Slot);
                                    slot.setTimeRange(time);
                                    slot.setProducts(productArray);
                                    runTimes.add(slot);
                                }
                            }

                            // Slots are set only when slots is a JSON object; an object with no
                            // keys yields an empty list.
                            adContent.setSlots(runTimes);
                        }

                    }

                    return adContent;
                } catch (Exception e) {
                    // After printing, control falls through to the final return, so callers get
                    // null.
                    e.printStackTrace();
                }
            }

            return null;
        }
    }
}
