package ads.config

import org.json.JSONArray

/**
 * A content's product-rail slots as its JSON gives them: the content (its id, the id of the
 * primary content it belongs to, its source) and per slot the time range it runs in and the
 * products it shows.
 */
class AdConfigProvider {
    var primaryContentId: String? = null
    var contentId: String? = null
    var contentSource: String? = null
    var slots: List<Slot>? = null

    class Slot {
        var slotId: String? = null
        var timeRange: TimeRange? = null
        var products: JSONArray? = null

        class TimeRange {
            var startTimeStamp = 0L
            var endTimeStamp = 0L
        }
    }
}
