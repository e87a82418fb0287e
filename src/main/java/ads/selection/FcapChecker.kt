package ads.selection

import android.content.Context
import app.logging.Logger

/**
 * Frequency caps of a campaign, from its fcr node: {"fc": plays allowed per window, "dur": the
 * window in seconds, "cnt": plays the ad server has counted in the current window}.
 */
class FcapChecker(private val context: Context?) {

    /** True while the campaign has plays left in its window. */
    fun checkFcap(adspotId: String?, campaignId: String?, fcr: org.json.JSONObject): Boolean {
        val (count, limit) = getIterationCounts(fcr)
        Logger.info("$adspotId: campaign $campaignId played $count of $limit")
        return count < limit
    }

    /** [plays counted, plays allowed, window in seconds]. */
    fun getIterationCounts(fcr: org.json.JSONObject): ArrayList<Long> =
        arrayListOf(fcr.optLong("cnt"), fcr.optLong("fc"), fcr.optLong("dur"))
}
