package app.display.model

import app.drarenex.DesCipherUtil
import app.update.LatestPackageInfo
import com.google.gson.annotations.SerializedName
import com.galsavik.digitalsignageTv.NCSignageApp
import java.util.ArrayList

data class DisplayInfoModel(
    @SerializedName("display_on_time")
    var displayOnTime: String,
    @SerializedName("csrf_token")
    var csrfToken: String,
    @SerializedName("latest_package_info")
    var latestPackageInfo: LatestPackageInfo,
    var message: String,
    @SerializedName("display_onoff_time_start_date")
    var displayOnoffTimeStartDate: String,
    @SerializedName("display_onoff_time_end_date")
    var displayOnoffTimeEndDate: String,
    @SerializedName("repeat_daily")
    var repeatDaily: String,
    @SerializedName("display_logo_url")
    var displayLogoUrl: String,
    var mimetype: String,
    @SerializedName("display_off_time")
    var displayOffTime: String,
    @SerializedName("material_id")
    var materialId: String,
    @SerializedName("play_jio_add")
    var playJioAdd:String,
    var status: String,
    @SerializedName("image_type")
    var imageType: String,
    @SerializedName("jioAds")
    val jioAds: JioAds,
    @SerializedName("mandateversion")
    var mandatoryVersion: String,
    @SerializedName("latestversion")
    var latestVersion: String,
    @SerializedName("app_auto_relaunchenabled")
    var isAppAutolaunchEnabled: Boolean,
    @SerializedName("autoupdate_enable")
    var isAutoupdateEnable: Boolean,
    @SerializedName("ping_ip")
    var pingIp: String
) {
    var authToken: String? = null
    // Kept encrypted, keyed with the app's package name
    var displayId: String? = null
        set(value) {
            // The setter stores the encrypted form and the getter decrypts on every read, so
            // callers work with plain text while the field keeps what this setter wrote. The null
            // initializer is written straight to the field without passing through this setter.
            field = DesCipherUtil.getInstance().encrypt(NCSignageApp.getInstance().applicationContext.packageName, value)
        }
        get() = DesCipherUtil.getInstance().decrypt(NCSignageApp.getInstance().applicationContext.packageName, field)
    var displayPassword: String? = null
        set(value) {
            // Same scheme as displayId. Both the setter and the getter call
            // NCSignageApp.getInstance(), so the application instance must exist whenever either
            // one is used.
            field = DesCipherUtil.getInstance().encrypt(NCSignageApp.getInstance().applicationContext.packageName, value)
        }
        get() = DesCipherUtil.getInstance().decrypt(NCSignageApp.getInstance().applicationContext.packageName, field)
    /**
     * Held apart from the repeatDaily string; nothing in this class derives one from the other.
     */
    var isRepeatDaily = false
    var macId: String? = null
    @SerializedName("sync_master_id")
    var masterDisplayId: String? = null
    @SerializedName("sync_master_ip")
    var masterDisplayIp: String? = null
    /**
     * Port and role start at 0 until something assigns them.
     */
    @SerializedName("sync_master_port")
    var masterDisplayPort = 0
    @SerializedName("sync_role")
    var syncRole = 0
    var resourceType: String? = null
    var isPlayAdWhenNoContent:Boolean=false
    /**
     * Starts as an empty list owned by this instance and is not compared in equals.
     */
    var cookiesList:ArrayList<String> = ArrayList()

    override fun equals(obj: Any?): Boolean {
        // Same reference means equal without checking any fields.
        if (this === obj) return true

        when (obj) {
            // This branch returns false for null or any other type. After it, obj is smart-cast to
            // DisplayInfoModel so the obj reads below compile.
            !is DisplayInfoModel -> return false
        }
        // Each == calls equals on the value, so latestPackageInfo and jioAds rely on their own
        // equals; the first mismatch returns false.
        if (displayOnTime != obj.displayOnTime) return false
        if (csrfToken != obj.csrfToken) return false
        if (latestPackageInfo != obj.latestPackageInfo) return false
        if (message != obj.message) return false
        if (displayOnoffTimeStartDate != obj.displayOnoffTimeStartDate) return false
        if (displayOnoffTimeEndDate != obj.displayOnoffTimeEndDate) return false
        if (repeatDaily != obj.repeatDaily) return false
        if (displayLogoUrl != obj.displayLogoUrl) return false
        if (mimetype != obj.mimetype) return false
        if (displayOffTime != obj.displayOffTime) return false
        if (materialId != obj.materialId) return false
        if(playJioAdd != obj.playJioAdd) return false
        if (status != obj.status) return false
        if (imageType != obj.imageType) return false
        if (jioAds != obj.jioAds) return false
        if (mandatoryVersion != obj.mandatoryVersion) return false
        if (latestVersion != obj.latestVersion) return false
        if (isAppAutolaunchEnabled != obj.isAppAutolaunchEnabled) return false
        // pingIp is checked last; true comes back only when every earlier field matched.
        return if (isAutoupdateEnable != obj.isAutoupdateEnable) false else pingIp == obj.pingIp
    }

    override fun hashCode(): Int {
        // Folds the fields with the 31 multiplier in the same order as equals. For example, if
        // displayOnTime hashed to 1 and csrfToken to 2, the next line makes result 31 * 1 + 2 =
        // 33. Int overflow wraps silently.
        var result = displayOnTime.hashCode()
        result = 31 * result + csrfToken.hashCode()
        result = 31 * result + latestPackageInfo.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + displayOnoffTimeStartDate.hashCode()
        result = 31 * result + displayOnoffTimeEndDate.hashCode()
        result = 31 * result + repeatDaily.hashCode()
        result = 31 * result + displayLogoUrl.hashCode()
        result = 31 * result + mimetype.hashCode()
        result = 31 * result + displayOffTime.hashCode()
        result = 31 * result + materialId.hashCode()
        result = 31 * result + playJioAdd.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + imageType.hashCode()
        result = 31 * result + jioAds.hashCode()
        result = 31 * result + mandatoryVersion.hashCode()
        result = 31 * result + latestVersion.hashCode()
        result = 31 * result + isAppAutolaunchEnabled.hashCode()
        // pingIp is compared in equals but not hashed here. Equal objects still share every hashed
        // field, so their hash codes match.
        result = 31 * result + isAutoupdateEnable.hashCode()
        return result
    }
}
