/*
 * Stores one playback log record as a Room row in table tbl_jioSaavn, with string fields for
 * content, start and end times, log type and an HDMI detach value. Each field carries Gson's
 * @Expose, and equality and hashing cover the seven constructor fields but not the generated key.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

@Entity(tableName = "tbl_jioSaavn")
data class JioSaavnLogEntity(

    @Expose
    val content_id: String,

    @Expose
    val start_time: String,

    @Expose
    val end_time: String,

    @Expose
    val log_type: String = "Jio Saavn",

    @Expose
    val content_name: String,

    @Expose
    val content_description: String,

    @Expose
    val hdmi_deattach: String
) {
    /**
     * Room treats 0 as unset and assigns a new key on insert. Because it is declared in the body,
     * the data class's generated members leave it out.
     */
    @PrimaryKey(autoGenerate = true)
    @Expose
    var _id: Long = 0
    
    /**
     * Because _id is ignored, a row read back from the table equals an unsaved record with the
     * same seven values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JioSaavnLogEntity) return false
        
        return content_id == other.content_id
                && start_time == other.start_time
                && end_time == other.end_time
                && log_type == other.log_type
                && content_name == other.content_name
                && content_description == other.content_description
                && hdmi_deattach == other.hdmi_deattach
    }

    /**
     * Hashes the same seven fields that equals compares, so equal records get equal hashes.
     */
    override fun hashCode(): Int {
        var result = content_id.hashCode()
        result = 31 * result + start_time.hashCode()
        result = 31 * result + end_time.hashCode()
        result = 31 * result + log_type.hashCode()
        result = 31 * result + content_name.hashCode()
        result = 31 * result + content_description.hashCode()
        result = 31 * result + hdmi_deattach.hashCode()
        return result
    }

    override fun toString(): String {
        // Produces text such as "Log -> {5, a1, 10:00, 10:05,Jio Saavn,Song,Desc, no}", with no
        // space after some commas.
        return "Log -> ${ "{" + "${_id}, ${content_id}, ${start_time}, ${end_time},${log_type},${content_name},${content_description}, ${hdmi_deattach}}"}"
    }
}
