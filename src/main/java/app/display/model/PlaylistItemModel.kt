/*
 * Holds one playlist entry's media, timing, placement and animation settings, ordered by index
 * alone.
 */
package app.display.model

data class PlaylistItemModel(
    val fullPath: String,
    val mimeType: String,
    val materialId: String,
    val duration: Long,
    val index: Int,
    val fitToScreen: Boolean,
    val enableAudio: Boolean,
    val topPosition: Int,
    val leftPosition: Int,
    val width: Int,
    val height: Int,
    val slideAnimation: String
) : Comparable<PlaylistItemModel> {

    /**
     * Items with equal index compare as 0 even when other fields differ, unlike data class equals.
     */
    override fun compareTo(other: PlaylistItemModel): Int {
        return if (index > other.index) {
            1
        } else if (index < other.index) {
            -1
        } else {
            0
        }
    }
}
