package model

/** One tracker of a VAST creative: the event it reports (start, creativeView, ...) and its URL. */
class TrackerItem(private val event: String, private val url: String) {
    fun getEvent(): String = event

    fun getUrl(): String = url
}
