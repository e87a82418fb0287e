/*
 * Runs a full download in a fixed order: saves suspended URLs, downloads all content, then
 * templates, then resource files.
 */
package viewer.download

suspend fun AllContentsDownloader(downloader: ContentsDownloader) {
    downloader.runSaveSuspendedUrl()
    downloader.downloadAll()
    downloader.runDownloadTemplates()
    downloader.runDownloadResourceFiles()
}
