/*
 * Gson-mapped holder for a content hash read from the content_hash key.
 */
package app.display.model

import com.google.gson.annotations.SerializedName

data class ContentHashModel(@SerializedName("content_hash") val contentHash : String = "") {
}
