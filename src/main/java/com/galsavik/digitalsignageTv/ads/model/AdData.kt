/*
 * Describes one ad creative with its media source, IDs, video payload and local download state.
 */
package com.galsavik.digitalsignageTv.ads.model

import com.galsavik.jioads.adinterfaces.JioAd

import java.util.Date

data class AdData(
    val mediaURL: String,
    val mDuration: Int,
    val mediaObject: String,
    var mAdSpotID: String,
    var adId: String,
    var mainUrl: String,
    var videoAdData: JioAd.VideoAd,
    var tempFileDestination: String
) {
    var isDownloaded = false
    var downloadID = 0L
    var campaignExpiryDays: String? = null
    /**
     * Exposed to Java as a plain field, and it defaults to the object's creation time.
     */
    @JvmField
    var mCacheingDate: Date = Date()
}
