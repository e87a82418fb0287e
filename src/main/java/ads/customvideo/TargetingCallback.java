/*
 * Resumes AdSelector's selection after the asynchronous ad-level targeting check. It holds the
 * state selectAd had when it started the check, and on a true result passes that state to
 * fetchStatusInstructions; on a false or null result or a failure it adds the ad to the skipped
 * list and calls selectAd again for the same campaign. The adKey and isAdValid holders are shared
 * with selectAd.
 */
package ads.customvideo;

import callback.AdCallback;

import app.logging.Logger;

import com.galsavik.jioads.adinterfaces.JioAdError;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import org.json.JSONObject;

public final class TargetingCallback implements AdCallback {
	/**
	 * The same holder selectAd created; onSuccess writes the parsed result into it.
	 */
	final BooleanRef isAdValid;
	final AdSelector selector;
	final ObjectRef<String> adKey;
	final JSONObject modObj;
	final JSONObject adObj;
	final JSONObject adsObj;
	final JSONObject prodData;
	final String campaignId;
	final JSONObject campaignObj;
	final JSONObject fcrObj;
	final String expiry;

	TargetingCallback(BooleanRef isAdValid, AdSelector selector,
					  ObjectRef<String> adKey, JSONObject modObj, JSONObject adObj,
					  JSONObject adsObj, JSONObject prodData, String campaignId, JSONObject campaignObj,
					  JSONObject fcrObj, String expiry) {
		this.isAdValid = isAdValid;
		this.selector = selector;
		this.adKey = adKey;
		this.modObj = modObj;
		this.adObj = adObj;
		this.adsObj = adsObj;
		this.prodData = prodData;
		this.campaignId = campaignId;
		this.campaignObj = campaignObj;
		this.fcrObj = fcrObj;
		this.expiry = expiry;
	}

	@Override
	public void onFailure(JioAdError error) {
		Logger.logger.info(AdSelector.access$getAdspotId$p(this.selector) + ": onFailure() while performing targeting, adId: " + this.adKey.element);
		// getSkippedAds returns the live list, so the next selectAd removes this ad from adsObj
		// before picking.
		this.selector.getSkippedAds().add(this.adKey.element);
		AdSelector.access$selectAd(this.selector, this.adsObj, this.prodData, this.campaignId, this.campaignObj, this.fcrObj, this.expiry);
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj != null) {
			// Boolean.parseBoolean accepts true in any letter case; any other text, such as 1 or
			// yes, counts as a failed match.
			this.isAdValid.element = Boolean.parseBoolean(obj.toString());
			if (this.isAdValid.element) {
				AdSelector adSelector = this.selector;
				String str = this.adKey.element;
				JSONObject jsonObject = this.modObj;
				Intrinsics.checkNotNullExpressionValue(jsonObject, "modObj");
				AdSelector.access$fetchStatusInstructions(adSelector, str, jsonObject, this.adObj, this.adsObj, this.prodData, this.campaignId, this.campaignObj, this.fcrObj, this.expiry);
				return;
			}
			Logger.logger.info(AdSelector.access$getAdspotId$p(this.selector) + ": proposed ad :" + this.adKey.element + " is invalid because targetting is not matched");
			this.selector.getSkippedAds().add(this.adKey.element);
			AdSelector.access$selectAd(this.selector, this.adsObj, this.prodData, this.campaignId, this.campaignObj, this.fcrObj, this.expiry);
			return;
		}
		Logger.logger.info(AdSelector.access$getAdspotId$p(this.selector) + ": proposed ad :" + this.adKey.element + " is invalid because result is NULL from JS");
		this.selector.getSkippedAds().add(this.adKey.element);
		AdSelector.access$selectAd(this.selector, this.adsObj, this.prodData, this.campaignId, this.campaignObj, this.fcrObj, this.expiry);
	}
}
