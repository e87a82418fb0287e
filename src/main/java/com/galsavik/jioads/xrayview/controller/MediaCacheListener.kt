/*
 * Serves as the download callback passed to MediaDownloader when ad media is cached.
 */
package com.galsavik.jioads.xrayview.controller

import ads.media.cache.MediaDownloader

internal class MediaCacheListener : MediaDownloader.DownloadCallback {
    override fun onDownloadComplete(downloadResults: Map<String, MediaDownloader.DownloadResult?>?) {

    }
}
