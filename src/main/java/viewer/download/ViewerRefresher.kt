/*
 * Triggers a viewer refresh with the flag set to false.
 */
package viewer.download

suspend fun ViewerRefresher(downloader: ContentsDownloader) {
    downloader.viewerRefresh(false)
}
