/*
 * Pairs an optional ad identifier with its optional media URL.
 */
package com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels

data class AdURL(
    val adId:String?,
    val mediaURL: String?
)
