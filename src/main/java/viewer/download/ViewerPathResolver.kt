/*
 * Gives the viewer page path: demo mode downloads the demo index page and returns that result,
 * otherwise the downloader resolves the path.
 */
package viewer.download

import app.drarenex.AppUtils
import com.galsavik.digitalsignageTv.NCSignageApp

suspend fun ViewerPathResolver(downloader: ContentsDownloader, isDemo: Boolean): String {
    return if (isDemo) {
        // Demo mode fetches the demo viewer page into the download directory
        val url = if (NCSignageApp.getInstance().jsType != "New JS") {
            NCSignageApp.getInstance().session.getAbsolutePath("/viewer/index.html?mode=demo")
        } else {
            NCSignageApp.getInstance().session.getAbsolutePath("/viewer/index.html?mode=demo&newJs=true")
        }
        // The local target is the download directory, then the URL path, then an underscore.
        downloader.runDownloadIndexHtml(downloader.downloadDirectoryPath + AppUtils.getUrlPath(url) + "_")
    } else {
        downloader.resolveViewerPath()
    }
}
