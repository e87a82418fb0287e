/*
 * Room entity for one ad log row with every field marked for Gson exposure; the generated key sits
 * outside the constructor, so data class equality, hashing and copy ignore it.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

@Entity(tableName = "tbl_jioAds")
data class AdsLogEntity(
    @Expose
    val content_id: String,
    @Expose
    val start_time: String,
    @Expose
    val end_time: String,
    @Expose
    val log_type: String="JioAds",
    @Expose
    val content_name: String,
    @Expose
    val content_description: String,
    @Expose
    val hdmi_deattach: String
) {
    /**
     * Left at zero so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @Expose
    var _id: Long = 0
    override fun toString(): String {
        return "Log -> {$_id, $content_id, $start_time, $end_time,$log_type,$content_name,$content_description, $hdmi_deattach}"
    }
}
