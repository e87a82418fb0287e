package cache

import ads.nativead2.GifListener
import com.galsavik.jioads.adinterfaces.JioAdView
import org.json.JSONArray
import org.json.JSONObject

/**
 * A native ad's response as the SDK keeps it for its renderers (NativeAdTracker, NativeAdController
 * and an interstitial through AdSessionManager): the ad server's JSON object, read by key. Texts:
 * title, desc, ctatext, brand, rating, pubrating, downloads, price, saleprice, subscribers, likes,
 * discount, address, displayurl, phone; images: iconurl, mainimage, sizes ({"300x250": url});
 * colours: ctacolor (call-to-action text), ctabg (call-to-action button); clicks: clickurl (a
 * deeplink or web URL), ctaurl (its fallback), brandpage, advurl; trackers: impressions,
 * timedimpressions, clktrackers; id, cid (the campaign its caps count for), podid, video.
 * The renderers read the main image as phoneNumber and the button's colour as adBody.
 */
class AdCache(private val json: JSONObject) {
    private val pendingUrls = ArrayList<String>()
    private var listener: GifListener? = null

    private fun text(key: String): String? = if (json.isNull(key)) null else json.optString(key).ifEmpty { null }

    fun getResponseJson(): JSONObject = json

    fun getAdId() = text("id")

    fun getAdHeadline() = text("title")

    fun getAdvertiserName() = text("desc")

    fun getCtaText() = text("ctatext")

    fun getBrandName() = text("brand")

    fun getAdIconUrl() = text("iconurl")

    fun getAdImageUrl() = text("mainimage")

    fun getPhoneNumber() = getAdImageUrl()

    fun getAdBody() = text("ctabg")

    fun getCtaTextColor() = text("ctacolor")

    fun getRatingValue() = text("rating")

    fun getPublisherRating() = text("pubrating")

    fun getDownloadCount() = text("downloads")

    fun getPriceText() = text("price")

    fun getSalePrice() = text("saleprice")

    fun getSubscriberId() = text("subscribers")

    fun getLikesCount() = text("likes")

    fun getDiscountText() = text("discount")

    fun getAddress() = text("address")

    fun getDisplayUrl() = text("displayurl")

    fun getClickUrl() = text("clickurl")

    fun getCtaUrl() = text("ctaurl")

    fun getBrandPageUrl() = text("brandpage")

    fun getAdvertiserUrl() = text("advurl")

    fun getAdPodId() = text("podid")

    /** The campaign whose frequency caps the ad's impressions and clicks count for. */
    fun getFcapKey() = text("cid")

    fun getSizeJson(): JSONObject? = json.optJSONObject("sizes")

    fun getImpressionUrls(): JSONArray? = json.optJSONArray("impressions")

    fun getTimedImpressionUrls(): JSONArray? = json.optJSONArray("timedimpressions")

    fun getClickTrackerUrls(): JSONArray? = json.optJSONArray("clktrackers")

    fun getPendingUrls(): MutableList<String> = pendingUrls

    /** Whether the ad is a native video for a view of that type. */
    fun isVideoType(adType: JioAdView.AD_TYPE?): Boolean = adType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY && json.optBoolean("video")

    fun getConfigValue(key: String): Any? = json.opt(key)

    /** The event key has passed: its flag is cleared, and the listener hears of the changed response. */
    fun notifyEvent(key: String) {
        json.put(key, false)
        listener?.onSuccess(this)
    }

    fun setResponseListener(listener: GifListener?) {
        this.listener = listener
    }
}
