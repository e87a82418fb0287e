/*
 * Success handler that stores a returned content hash app-wide rather than writing a Resource.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import model.ContentHashModel
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import retrofit2.Response

internal class ContentHashLocalSuccess(private val repository: SignageRepository) : Function1<Response<ContentHashModel>, Unit> {
    override fun invoke(value: Response<ContentHashModel>) {
        // A response with no body is skipped silently: no log, no stored hash, no exception.
        val newRes = value.body()
        if (newRes != null) {
            val contentHash = newRes as ContentHashModel
            AppLogger.getInstance().debug(repository.TAG, "getContentHashAndStoreLocally: it.contentHash = " + contentHash.contentHash)
            // The hash is logged before it is saved, so the log shows the value that was stored.
            NCSignageApp.getInstance().setContentHash(contentHash.contentHash)
        }
    }
}
