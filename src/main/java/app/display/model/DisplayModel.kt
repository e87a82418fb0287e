/*
 * Holds display configuration that Gson maps from JSON through the @SerializedName keys, while
 * unannotated properties match keys by their own names. Constructor properties carry schedule,
 * content, ad and update data. Body properties hold local session, credential and sync state.
 * Display id and password sit encrypted in their backing fields and are decrypted on every read.
 */
package app.display.model

import app.drarenex.DesCipherUtil
import com.google.gson.annotations.SerializedName
import com.galsavik.digitalsignageTv.NCSignageApp
import app.update.LatestPackageInfo

/**
 * Every constructor property except holidays lacks a default, so Kotlin callers must pass all the
 * others, and pingIp is the only non-null String among them.
 */
data class DisplayModel(

    @SerializedName("display_on_time")
    var displayOnTime: String?,

    @SerializedName("csrf_token")
    var csrfToken: String?,

    @SerializedName("latest_package_info")
    var latestPackageInfo: LatestPackageInfo?,

    var message: String?,

    @SerializedName("display_onoff_time_start_date")
    var displayOnoffTimeStartDate: String?,

    @SerializedName("display_onoff_time_end_date")
    var displayOnoffTimeEndDate: String?,

    @SerializedName("repeat_daily")
    var repeatDaily: String?,

    @SerializedName("display_logo_url")
    var displayLogoUrl: String?,

    @SerializedName("disp_name")
    var displayName: String?,

    var mimetype: String?,

    @SerializedName("display_off_time")
    var displayOffTime: String?,

    @SerializedName("material_id")
    var materialId: String?,

    @SerializedName("play_jio_add")
    var playJioAdd: String?,

    var status: String?,

    @SerializedName("image_type")
    var imageType: String?,

    @SerializedName("jioAds")
    val jioAds: JioAds?,

    @SerializedName("mandateversion")
    var mandatoryVersion: String?,

    @SerializedName("latestversion")
    var latestVersion: String?,

    @SerializedName("app_auto_relaunchenabled")
    var isAppAutolaunchEnabled: Boolean,

    var holidays: ArrayList<String> = ArrayList(),

    @SerializedName("autoupdate_enable")
    var isAutoupdateEnable: Boolean,

    var currentAudioLevel: Float,

    @SerializedName("ping_ip")
    var pingIp: String
) {
    var macId: String? = null

    var isRepeatDaily = false

    @SerializedName("repeat_days")
    var repeatDays: ArrayList<String> = ArrayList()

    var cookiesList: ArrayList<String>? = ArrayList()

    var resourceType: String? = null

    // Stored encrypted, returned decrypted
    var displayId: String? = null
        get() = DesCipherUtil.getInstance().decrypt(NCSignageApp.getInstance().applicationContext.packageName, field)
        set(value) {
            // Getter and setter pass the same application package name, so a value read back
            // matches the one set. Gson writes the backing field directly, bypassing this setter.
            field = DesCipherUtil.getInstance().encrypt(NCSignageApp.getInstance().applicationContext.packageName, value)
        }

    // Stored encrypted, returned decrypted
    var displayPassword: String? = null
        get() = DesCipherUtil.getInstance().decrypt(NCSignageApp.getInstance().applicationContext.packageName, field)
        set(value) {
            field = DesCipherUtil.getInstance().encrypt(NCSignageApp.getInstance().applicationContext.packageName, value)
        }

    var authToken: String? = null

    var isPlayAdWhenNoContent = false

    // Master/slave sync settings
    @SerializedName("sync_master_id")
    var masterDisplayId: String? = null

    @SerializedName("sync_master_ip")
    var masterDisplayIp: String? = null

    /**
     * Stays 0 when the JSON omits sync_master_port, the same as syncRole below.
     */
    @SerializedName("sync_master_port")
    var masterDisplayPort = 0

    var syncDeltaTime: Long = 0L

    @SerializedName("sync_role")
    var syncRole = 0
}
