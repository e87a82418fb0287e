package ads.response

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads one product of the product rail from its "ad" JSON into an AdData2: each field from the
 * key of its name; imageUrl is the object of the image's sizes ("300x250": URL), and
 * impressionUrls and clickTrackers are arrays of tracker URLs.
 */
class AdParser {
    fun parse(json: JSONObject): AdData2 = AdData2().apply {
        fun text(key: String): String? = if (json.isNull(key)) null else json.optString(key)
        fun urls(key: String): List<String> = (json.optJSONArray(key) ?: JSONArray()).let { a -> List(a.length()) { a.optString(it) } }
        setFormat(text("format"))
        setImageUrl(text("imageUrl"))
        setIconimage(text("iconimage"))
        setLandingUrl(text("landingUrl"))
        setAdId(text("adId"))
        setCampaignId(text("campaignId"))
        setTitle(text("title"))
        setTagline(text("tagline"))
        setCallToAction(text("callToAction"))
        setSponsor(text("sponsor"))
        setBrand(text("brand"))
        setPrice(text("price"))
        setCurrency(text("currency"))
        setCategory(text("category"))
        setMerchant(text("merchant"))
        setRating(text("rating"))
        setReviewCount(text("reviewCount"))
        setCreativeType(text("creativeType"))
        setVideoUrl(text("videoUrl"))
        setPreview(text("preview"))
        setDescription(text("description"))
        setLabel(text("label"))
        setBadge(text("badge"))
        setSortOrder(json.optInt("sortOrder"))
        setTotalCount(json.optInt("totalCount"))
        setRegion(text("region"))
        setLanguage(text("language"))
        setExpiryDate(text("expiryDate"))
        setDeeplink(text("deeplink"))
        setTrackingUrl(text("trackingUrl"))
        setViewCount(json.optInt("viewCount"))
        setImpressionUrls(urls("impressionUrls"))
        setClickTrackers(urls("clickTrackers"))
    }
}
