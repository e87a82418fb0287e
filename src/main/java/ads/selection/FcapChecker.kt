package ads.selection

import android.content.Context
import app.logging.Logger
import app.logging.SharedPrefsManager

/**
 * Frequency caps of a campaign, from its fcr node: {"fc": plays allowed per window, "dur": the
 * window in seconds, "cnt": plays the ad server has counted in the current window}.
 */
class FcapChecker(private val context: Context?) {

    /** True while the campaign has plays left in its window, by the ad server's count and by this device's. */
    fun checkFcap(adspotId: String?, campaignId: String?, fcr: org.json.JSONObject): Boolean {
        val (count, limit, window) = getIterationCounts(fcr)
        val shown = shownInWindow(campaignId, window)
        Logger.info("$adspotId: campaign $campaignId played $count of $limit, $shown on this device in its ${window}s window")
        return count < limit && shown < limit
    }

    /** [plays counted, plays allowed, window in seconds]. */
    fun getIterationCounts(fcr: org.json.JSONObject): ArrayList<Long> =
        arrayListOf(fcr.optLong("cnt"), fcr.optLong("fc"), fcr.optLong("dur"))

    /**
     * The campaign's impressions this device counted (fcap_pref: campaign_i) in its window, which
     * starts at the campaign's first check (campaign_t) and lasts window seconds; the next window
     * counts afresh.
     */
    private fun shownInWindow(campaignId: String?, window: Long): Int {
        val prefs = SharedPrefsManager.getPrefs(context ?: return 0, "fcap_pref")
        val now = System.currentTimeMillis()
        val ended = now - prefs.getLong("${campaignId}_t", now) >= window * 1000
        if (ended || !prefs.contains("${campaignId}_t")) {
            prefs.edit().putLong("${campaignId}_t", now).apply { if (ended) remove("${campaignId}_i") }.commit()
        }
        return prefs.getInt("${campaignId}_i", 0)
    }
}
