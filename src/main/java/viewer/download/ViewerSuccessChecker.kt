/*
 * Returns the font download result for the HTML's URL; a null URL throws.
 */
package viewer.download

suspend fun ViewerSuccessChecker(downloader: ContentsDownloader, html: ContentsDownloader.HtmlResources): Boolean {
    return downloader.runDownloadFont(html.url!!)
}
