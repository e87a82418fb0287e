/*
 * Loads the update-only schedule info, then downloads the schedule set for the given URL with it.
 */
package viewer.download

suspend fun ResourceSchJsLoader(downloader: ContentsDownloader, url: String): ContentsDownloader.DownloadResources {
    val scheduleInfo = ContentsDownloader.getOnlyUpdateUrls()
    return downloader.runDownloadScheduleSet(scheduleInfo, url)
}
