/*
 * Room entity for one content play log row; hdmi_status is stored in the hdmi_deattach column, and
 * only material_id must be non-null.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

@Entity(tableName = "tbl_contentPlayLog")
data class ContentsLogEntity(
    @Expose
    var content_id: String?,
    @Expose
    var start_time: String?,
    @Expose
    var end_time: String?,
    @Expose
    @ColumnInfo(name = "hdmi_deattach")
    var hdmi_status: String?,
    @Expose
    var material_id: String
) {
    /**
     * Zero lets Room assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @Expose
    var row_id: Long = 0
    override fun toString(): String {
        return "Log -> {$row_id, $content_id, $material_id,$start_time, $end_time, $hdmi_status}"
    }
}
