/*
 * Downloads the downloader's pending resources and fonts, but only while the given scope is still
 * active.
 */
package viewer.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun ContentsUpdater(downloader: ContentsDownloader, job: CoroutineScope) {
    if (job.isActive) {
        // Throws if no pending resources are set.
        val pendingResources = downloader.pendingResources!!
        downloader.runDownloadResourceAndFont(pendingResources)
    }
}
