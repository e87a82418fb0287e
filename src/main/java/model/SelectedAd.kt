package model

import org.json.JSONObject
import java.util.UUID

/**
 * An ad the custom-video selection delivers: its id, the kind of campaign it came from (dd, cpd,
 * prm), its ad and campaign nodes, whether it is a paid (prod) or backup ad, how often its campaign
 * may play in its cap window and has played, and the campaign's expiry.
 */
data class SelectedAd(
    var adId: String? = null,
    var campaignType: String? = null,
    var adObject: JSONObject? = null,
    var campaignObject: JSONObject? = null,
    var uniqueId: String? = null,
    var iterationLimit: Long = 0,
    var iterationCount: Long = 0,
    var expiry: String? = null,
    var isProd: Boolean = false
) {
    fun createUniqueId(): String = UUID.randomUUID().toString()
}
