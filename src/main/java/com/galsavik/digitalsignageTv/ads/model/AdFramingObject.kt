/*
 * Holds an ad's media, duration, playback count and limits; every field defaults to empty or zero.
 */
package com.galsavik.digitalsignageTv.ads.model

data class AdFramingObject(
    var adId: String = "",
    var mediaURL: String = "",
    var duration: Int = 0,
    var playbackCount: Int = 0,
    var playbackLimit: Int = 0,
    var expiryDuration: Long = 0,
    var limitDuration: Long = 0
)
