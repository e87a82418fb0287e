/*
 * Collects device and network details into a login request, fetches an auth token, and saves the
 * returned display settings as the app's display preference. `fetchAuthToken` and `login` each
 * hand back repository `LiveData` and also keep it in a `lateinit` field, so the matching getter
 * works only after that call has run. `saveUserData` fills in derived fields on the `DisplayModel`
 * and stores it both persistently and in memory. It then compares the result with the previous
 * preference to decide whether to reschedule display on/off and whether to download a new company
 * logo through `downloadCompanyLogo`.
 */
package app.login

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import resource.Resource
import app.display.model.AuthTokenModel
import app.display.model.DisplayModel
import app.drarenex.AppExitHelper
import app.drarenex.AppUtils
import app.drarenex.NetworkInfoUtil
import com.galsavik.digitalsignageTv.AppConstants
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.mvvm.data.SignageRepository
import java.io.File
import java.util.Locale

class LoginViewModel(private val activity: Activity) : ViewModel() {
    /**
     * Logging tag; it is the fully qualified class name, so log lines from this class carry the
     * package too.
     */
    private val tag = LoginViewModel::class.java.name
    private var repository: SignageRepository? = SignageRepository()
    /**
     * Set only by `fetchAuthToken`; reading it through `getAuthTokenLiveData` before then throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var authTokenModel: LiveData<Resource<AuthTokenModel>>
    /**
     * Set only by `login`; `getDisplayDetailLiveData` has the same ordering requirement as the
     * auth token field.
     */
    private lateinit var displayDetail: LiveData<Resource<DisplayModel>>

    fun downloadCompanyLogo(logoUrl: String): LiveData<Boolean> {
        val companyLogoDir = File(NCSignageApp.getInstance().logoImageDir)
        // Clearing every existing file first leaves only the newly downloaded logo in the
        // directory, whatever its previous extension was.
        if (companyLogoDir.exists()) {
            val files = companyLogoDir.listFiles()
            if (files != null) {
                for (file_ in files) {
                    file_.delete()
                }
            }
        } else {
            companyLogoDir.mkdirs()
        }

        // The target path uses the mimetype of the current in-memory display preference, so a
        // mimetype of "png" gives `<logoImageDir>/companyLogo.png`; the returned `LiveData`
        // reports the repository's download outcome.
        val detailLiveData: LiveData<Boolean> = repository!!.downloadFallbackContent(
            logoUrl,
            NCSignageApp.getInstance().logoImageDir + "/" + "companyLogo." + NCSignageApp.getInstance().displayPreference.mimetype
        )

        return detailLiveData
    }

    fun fetchAuthToken(csrfToken: String): LiveData<Resource<AuthTokenModel>> {
        val liveData = repository!!.getAuthToken(csrfToken)

        // Keeping the reference lets `getAuthTokenLiveData` return the same stream later without a
        // second request.
        authTokenModel = liveData
        return authTokenModel
    }

    fun login(displayId: String, password: String): LiveData<Resource<DisplayModel>> {
        // `LinkedHashMap` keeps the fields in the order they are put, so the request parameters
        // appear in that order.
        val map = LinkedHashMap<String, String>()

        map.put("display_id", displayId)
        map.put("password", password)

        // Stays empty when there is no network; the empty value is then sent as internet_type and
        // also steers last_device_IP to the mobile-network branch.
        var connectionType = ""
        if (NetworkInfoUtil.isNetworkConnected(activity)) {
            connectionType = NetworkInfoUtil.connectionType
        }

        map.put("android_client_version", "3.10.2.0")
        // From API 26 the active WebView package is asked for directly; older releases look the
        // package up by name through `PackageManager`.
        if (Build.VERSION.SDK_INT >= 26) {
            val info = WebView.getCurrentWebViewPackage()
            map.put("os_version", Build.VERSION.RELEASE + ", Webview version: " + info!!.versionName)
        } else {
            val pInfo = NCSignageApp.getInstance().applicationContext.packageManager.getPackageInfo(
                "com.google.android.webview", 0
            )
            map.put("os_version", Build.VERSION.RELEASE + ", Webview version: " + pInfo.versionName)
        }
        map.put("firm_version", Build.DISPLAY)

        map.put("device_name", Build.MODEL + " " + Build.BRAND)
        AppLogger.getInstance().debug(tag, "login: ip = " + NetworkInfoUtil.getIpV4AndV6())

        map.put("device_ip", NetworkInfoUtil.getIpV4AndV6())

        map.put("internet_type", connectionType)
        map.put("latitude", "")

        map.put("longitude", "")
        // The MAC passed separately to the repository prefers the stored preference value and
        // falls back to `getMacAddr()` only when none is stored.
        val wlanMacFromPref: String?
        if (NCSignageApp.getInstance().displayPreference != null && !TextUtils.isEmpty(NCSignageApp.getInstance().displayPreference.macId)) {
            wlanMacFromPref = NCSignageApp.getInstance().displayPreference?.macId
            AppLogger.getInstance().debug(tag, "login: MacId taken from preference: $wlanMacFromPref")
        } else {
            wlanMacFromPref = NetworkInfoUtil.getMacAddr()
            AppLogger.getInstance().debug(tag, "login: MacId taken from method $wlanMacFromPref")
        }
        // The mac_id field in the map is read from `getMacAddr()` in every case, independently of
        // the preference value above.
        val wlanMacAddress = NetworkInfoUtil.getMacAddr()
        map.put("mac_id", wlanMacAddress)

        // On the default product model the serial number is read from the system properties
        val serialNumber: String = if (Build.MODEL == AppConstants.defaultProductCode) {
            // `android.os.SystemProperties` is reached by reflection; `get` is static, so the
            // receiver passed to `invoke` is not used as an instance.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            get.invoke(c, "ro.serialno") as String
        } else {
            NetworkInfoUtil.getDeviceSerialNumber()
        }
        map.put("serial_Num", serialNumber)
        val screenResolution: String = NetworkInfoUtil.getScreenResolution(activity)
        map.put("display_resolution", screenResolution)
        map.put("internalFreeMemory", AppUtils.getStorageInfo())
        AppLogger.getInstance().debug(tag, "login: isUseExternalStorage = " + NCSignageApp.getInstance().isUsingExternalStorage)
        map.put(
            "storage_type",
            if (NCSignageApp.getInstance().isUsingExternalStorage) "External Storage" else "Internal Storage"
        )

        // A build display string such as "abc-stb-1" uppercases to contain "STB" and reports
        // "Connected"; any other build keeps "Not Available".
        var hdmiStatus = "Not Available"
        if (Build.DISPLAY.uppercase(Locale.getDefault()).contains("STB")) {
            AppLogger.getInstance().isHdmiConnected(activity)
            hdmiStatus = "Connected"
        }
        AppLogger.getInstance().debug(tag, "run: hdmiStatus = $hdmiStatus")
        map.put("hdmi_deattach", hdmiStatus)
        // Only a connection type equal to "WIFI" (any case) uses the Wi-Fi address; every other
        // type, including empty, uses the mobile-network address.
        map.put(
            "last_device_IP",
            if (connectionType.equals("WIFI", ignoreCase = true))  NetworkInfoUtil.getWifiIpAddress(
                activity
            )  else NetworkInfoUtil.getMobileNetworkIPAddress(true)
        )
        map.put("model_number", Build.MODEL)
        map.put("os_type", "Signage_Android")

        // The request map and the preferred MAC go to the repository together; the result is
        // stored for `getDisplayDetailLiveData`.
        val liveData: LiveData<Resource<DisplayModel>> =
            repository!!.getLoginDetails(map, wlanMacFromPref)

        displayDetail = liveData

        return displayDetail
    }

    fun saveUserData(
        displayId: String,
        displayPassword: String,
        syncDeltaTime: Long,
        displayData: DisplayModel,
        authTokenModel: AuthTokenModel,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>?
    ): Unit {
        try {
            // The previous preference is loaded before anything is overwritten, so the schedule
            // and materialId comparisons below see the old values.
            val oldDisplayPref = NCSignageApp.getInstance().loadDisplayPreference()
            // Cookies are copied only when the app holds at least one, so an empty list leaves the
            // model's own cookie list untouched.
            if (NCSignageApp.getInstance().cookiesList != null && NCSignageApp.getInstance().cookiesList.size > 0) {
                displayData.cookiesList = (NCSignageApp.getInstance().cookiesList)
            }
            displayData.authToken = (authTokenModel.authToken)
            displayData.displayId = (displayId)
            displayData.displayPassword = (displayPassword)
            displayData.syncDeltaTime = (syncDeltaTime)
            // True only when the field equals "true" ignoring case: "TRUE" gives true, while
            // "yes", empty or null give false.
            displayData.isPlayAdWhenNoContent = (
                !TextUtils.isEmpty(displayData.playJioAdd) && displayData.playJioAdd
                    ?.lowercase(
                        Locale.getDefault()
                    ).equals("true", ignoreCase = true)
            )
            displayData.displayLogoUrl = (
                if (!TextUtils.isEmpty(displayData.displayLogoUrl)) displayData.displayLogoUrl!! else ""
            )
            // `toBoolean()` ignores case, so "True" gives true and any other non-empty text gives
            // false.
            displayData.isRepeatDaily = (
                !TextUtils.isEmpty(displayData.repeatDaily) && displayData.repeatDaily
                    .toBoolean()
            )

            // An image type such as "image/png" splits into two parts and gives the mimetype
            // "png"; any other number of parts gives an empty mimetype. A null image type also
            // gives an empty mimetype.
            val array = displayData.imageType?.split(Regex("/"), 0)
                ?.toTypedArray()
            displayData.resourceType = (displayData.imageType)
            displayData.mimetype = (if ((array != null && array.size == 2)) array[1] else "")
            // Both a null materialId and the literal text "null" become an empty string, which the
            // emptiness checks below treat as no material.
            displayData.materialId = (if (!displayData.materialId.equals("null", ignoreCase = true)) displayData.materialId ?: "" else "")

            // The in-memory preference is assigned before any logo download, because
            // `downloadCompanyLogo` and the logo URL lookup below read `displayPreference`.
            NCSignageApp.getInstance().setDisplayPreference(displayData)
            NCSignageApp.getInstance().displayPreference = (displayData)
            AppLogger.getInstance().debug(tag, "saveUserData: oldDisplayPref = $oldDisplayPref")
            AppLogger.getInstance().debug(tag, "saveUserData: newDisplayPref = $displayData")
            // Rescheduling runs on first save or when any on/off time or date differs ignoring
            // case; repeatDaily is compared exactly, so "true" versus "True" also reschedules.
            if ((oldDisplayPref == null
                        || !oldDisplayPref.displayOnTime.equals(
                    displayData.displayOnTime,
                    ignoreCase = true
                ) || !oldDisplayPref.displayOffTime.equals(
                    displayData.displayOffTime,
                    ignoreCase = true
                )
                        || !oldDisplayPref.displayOnoffTimeStartDate.equals(
                    displayData.displayOnoffTimeStartDate,
                    ignoreCase = true
                )
                        || !oldDisplayPref.displayOnoffTimeEndDate.equals(
                    displayData.displayOnoffTimeEndDate,
                    ignoreCase = true
                )
                        || oldDisplayPref.repeatDaily != displayData.repeatDaily)
            ) {
                AppLogger.getInstance()
                    .debug(tag, "saveUserData: if(oldDisplayPref) != newDisplayPref")
                AppExitHelper.rescheduleDisplayOnOff()
            }

            // With an earlier preference the logo is downloaded only when a non-empty materialId
            // differs from the old one; on first save any non-empty materialId triggers it.
            if (oldDisplayPref != null) {
                if (!TextUtils.isEmpty(displayData.materialId)
                    && displayData.materialId != oldDisplayPref.materialId
                ) {
                    val companyLogoUrl = NCSignageApp.getInstance().displayPreference.displayLogoUrl
                    if (companyLogoUrl != null) {
                        // With an observer, it is tied to `lifecycleOwner` and receives the
                        // download result; without one, the download starts and its result is
                        // ignored.
                        if (observer != null) {
                            val booleanLiveData = downloadCompanyLogo(companyLogoUrl)
                            booleanLiveData.observe(lifecycleOwner, observer)
                        } else {
                            downloadCompanyLogo(companyLogoUrl)
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(displayData.materialId)) {
                    val companyLogoUrl = NCSignageApp.getInstance().displayPreference.displayLogoUrl
                    if (companyLogoUrl != null) {
                        if (observer != null) {
                            val booleanLiveData = downloadCompanyLogo(companyLogoUrl)
                            booleanLiveData.observe(lifecycleOwner, observer)
                        } else {
                            downloadCompanyLogo(companyLogoUrl)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception during saving is only printed, so the caller gets no signal and the
            // preference may be partly updated.
            e.printStackTrace()
        }
    }

    fun getAuthTokenLiveData(): LiveData<Resource<AuthTokenModel>> {
        return authTokenModel
    }

    fun getDisplayDetailLiveData(): LiveData<Resource<DisplayModel>> {
        return displayDetail
    }
}
