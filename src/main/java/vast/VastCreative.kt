package vast

import app.logging.AdUtils
import model.TrackerItem

/**
 * One ad of a VAST document (its Ad element): the ad itself (inline) or a wrapper pointing to it;
 * an ad reached through wrappers carries both, the wrappers' trackers joined in wrapper.
 */
class VastCreative(val id: String?, val inline: Part?, val wrapper: Part?) {

    /**
     * An InLine or Wrapper element: its error and impression URLs and those of its linear
     * creative (trackers, click-through and click trackers, skip offset, duration, media files),
     * the click-through of a non-linear creative, the trackers of its companions, and a wrapper's
     * tag URI; an InLine's first companion, as a web view loads it (its HTML, iframe URL or image
     * URL).
     */
    class Part(
        val errorUrl: String? = null,
        val impressions: List<String> = emptyList(),
        val trackers: List<TrackerItem> = emptyList(),
        val clickThrough: String? = null,
        val clickTrackings: List<String> = emptyList(),
        val nonLinearClickThrough: String? = null,
        val skipOffset: String? = null,
        val duration: String? = null,
        val mediaFiles: List<MediaFile> = emptyList(),
        val companionTrackers: List<TrackerItem> = emptyList(),
        val adTagUri: String? = null,
        val companion: String? = null
    ) {
        /** This wrapper with the trackers of the wrappers around it. */
        fun joinedWith(outer: Part?): Part = if (outer == null) this else Part(
            errorUrl ?: outer.errorUrl, impressions + outer.impressions, trackers + outer.trackers,
            clickThrough ?: outer.clickThrough, clickTrackings + outer.clickTrackings,
            nonLinearClickThrough ?: outer.nonLinearClickThrough, skipOffset ?: outer.skipOffset,
            duration, mediaFiles, companionTrackers + outer.companionTrackers, adTagUri
        )
    }

    /** A MediaFile: its URL, MIME type and delivery (progressive or streaming). */
    class MediaFile(val url: String, val type: String?, val delivery: String?)

    private val parts get() = listOfNotNull(inline, wrapper)

    val impressions get() = parts.flatMap { it.impressions }

    val clickTrackings get() = parts.flatMap { it.clickTrackings }

    val companionTrackers get() = parts.flatMap { it.companionTrackers }

    fun trackers(event: String) = parts.flatMap { it.trackers }.filter { it.getEvent() == event }.map { it.getUrl() }

    /** The skip offset in seconds, null when the ad can't be skipped. */
    fun getSkipDuration(): Int? =
        inline?.skipOffset?.takeUnless { it.contains('%') }?.let { AdUtils.parseDuration(it) }?.takeIf { it >= 0 }
}
