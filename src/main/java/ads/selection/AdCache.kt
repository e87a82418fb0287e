package ads.selection

import android.content.Context
import app.logging.SharedPrefsManager
import org.json.JSONObject

/**
 * The ad SDK's local store of what the ad server sent: per ad spot, the paid (prod) campaigns in
 * multiad_pref under the ad spot id, {"asi": {spot: {"cmps": {"dd"|"cpd"|"prm": {campaign: {...,
 * "ads": {ad: {...}}}}}}}}, and per app the master config in master_config_pref under
 * "master_config_" + package, whose {"asi": {spot: {"bkp": {"cmps": ...}}}} holds the backup ads.
 */
class AdCache private constructor() {
    companion object {
        @JvmField
        val Instance = AdCache()
    }

    fun getCachedAd(context: Context?, packageName: String?): String? =
        context?.let { SharedPrefsManager.getPrefs(it, "master_config_pref").getString("master_config_$packageName", null) }

    /** A fresh copy of the ad spot's campaign groups, paid (isProd) or backup; null when none are stored. */
    fun getCampaigns(context: Context?, adspotId: String, isProd: Boolean, packageName: String?): JSONObject? {
        context ?: return null
        val stored = if (isProd) SharedPrefsManager.getPrefs(context, "multiad_pref").getString(adspotId, null)
            else getCachedAd(context, packageName)
        if (stored.isNullOrEmpty()) return null
        val spot = JSONObject(stored).optJSONObject("asi")?.optJSONObject(adspotId) ?: return null
        return (if (isProd) spot else spot.optJSONObject("bkp"))?.optJSONObject("cmps")
    }

    fun getAdDetails(context: Context?, adspotId: String, campaignId: String, adId: String, isProd: Boolean, packageName: String?): String? {
        val campaigns = getCampaigns(context, adspotId, isProd, packageName) ?: return null
        val campaign = listOf("dd", "cpd", "prm").firstNotNullOfOrNull { campaigns.optJSONObject(it)?.optJSONObject(campaignId) }
        return campaign?.optJSONObject("ads")?.optJSONObject(adId)?.toString()
    }

    /**
     * Per ad spot in this run, what the multi-ad selection picked: [last campaign id, last ad id,
     * ids of the ads played since the session began].
     */
    val sessionMap = HashMap<String, Array<Any?>>()

    fun saveSelectedAd(adspotId: String, campaignId: String, adId: String) {
        val played = sessionMap[adspotId]?.get(2) as ArrayList<String>? ?: ArrayList()
        played.add(adId)
        sessionMap[adspotId] = arrayOf(campaignId, adId, played)
    }

    /** Every ad of the spot may play again; the last one stays known so it doesn't repeat at once. */
    fun resetSession(adspotId: String, isProd: Boolean, context: Context?, packageName: String?) {
        sessionMap[adspotId]?.set(2, ArrayList<String>())
    }

    /** The response headers the master config gives the spot's backup ads. */
    fun getBackupAdHeaders(context: Context?, adspotId: String): JSONObject? = getCachedAd(context, context?.packageName)
        ?.let { JSONObject(it).optJSONObject("asi")?.optJSONObject(adspotId)?.optJSONObject("bkp")?.optJSONObject("config") }
}
