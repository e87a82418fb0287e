package com.galsavik.jioads.adinterfaces

/**
 * An ad the SDK hands to the app. For a custom video ad, metadata is the ad's JSON, {"ads": [{"media":
 * {"url", "duration", ...}, "meta": {"id", "title"}, "impression": [...], "trackingEvents": {...}}]},
 * and videoAd what the app needs to cache and schedule it.
 */
data class JioAd(val adId: String?, val metadata: String?, val videoAd: VideoAd?) {

    /**
     * The media file and its length in seconds, how often the ad may play per fcapDuration
     * seconds, its impression trackers, its id in the trackers (cidVal, "[ccb]" filled in per
     * play) and its campaign's expiry (yyyy-MM-dd HH:mm:ss).
     */
    data class VideoAd(
        val media: Media?,
        val fcapCount: String?,
        val fcapDuration: String?,
        val impressionTrackers: List<String>?,
        val cidVal: String?,
        val campaignExpiry: String?
    ) {
        data class Media(val mediaUrl: String?, val duration: String?)
    }
}
