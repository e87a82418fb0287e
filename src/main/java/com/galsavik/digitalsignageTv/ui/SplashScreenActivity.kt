/*
 * Gates app start. The screen shows the display ID and app version, stops on a rooted device, and
 * takes the user through runtime permissions and then a screen-capture or overlay grant before
 * opening LoginActivity. Control runs from onStart to checkPermissions and the system prompt, then
 * to onRequestPermissionsResult, which asks again, shows a dialog pointing to settings, or moves
 * on to requestOverlayPermission. That step either calls delayedNavigateToLogin or opens a system
 * screen whose answer arrives in onActivityResult under request code 113 or 1004.
 * awaitingActivityResult links these steps so onStart does not begin a second round while that
 * screen is open.
 */
package com.galsavik.digitalsignageTv.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.drarenex.AppUtils
import app.drarenex.RootFinder
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.R
import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : Activity() {

    /**
     * Rebuilt by every checkPermissions call; onDialogPositive requests exactly these entries
     * again.
     */
    private var permissionsNotGranted: ArrayList<String>? = null

    /**
     * Holds the most recently created dialog so onPause can dismiss it when it is showing.
     */
    private var permissionDialog: AlertDialog? = null

    /**
     * Set just before the overlay settings screen is opened and cleared in onActivityResult.
     * onStart runs again when the activity returns to view, and this flag stops it from starting a
     * new permission round while the result is pending.
     */
    private var awaitingActivityResult = false

    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult; others
     * are ignored.
     */
    private val permissionRequestCode = 112

    /**
     * Base list only. onCreate appends media or storage permissions by SDK level, and
     * hasPermissions requires every entry to be granted.
     */
    private var requiredPermissions = arrayListOf(
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.READ_PHONE_STATE"
    )


    /**
     * The companion helpers are static, so they receive the activity explicitly instead of using
     * this.
     */
    companion object {
        // Shared by all instances and reassigned in onCreate to the class's simple name.
        private var logTag = "SplashScreenActivity"

        // FLAG_ACTIVITY_NEW_TASK lets this start the activity from a context that is not an
        // activity.
        @JvmStatic
        fun launchSplashScreen(context: Context) {
            AppLogger.getInstance().debug(logTag, "SplashScreenActivity:launchSplashScreen")

            val intent = Intent(context, SplashScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        // The check matters because this runs from a delayed post; if the user has left the splash
        // in those two seconds, login is not opened.
        private fun navigateToLogin(activity: SplashScreenActivity) {
            if (!activity.isFinishing) {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
                activity.finish()
            }
        }

        // With isNeverAsk set, the system prompt would no longer appear, so the user is sent to
        // the app settings instead. Otherwise the remaining permissions are requested again under
        // the same request code, and only on SDK M and later, where runtime requests exist.
        private fun onDialogPositive(
            isNeverAsk: Boolean,
            activity: SplashScreenActivity,
            dialogInterface: DialogInterface,
            position: Int
        ) {
            dialogInterface.dismiss()
            if (isNeverAsk) {
                AppLogger.getInstance().debug(logTag, "isNeverAsk : true")
                AppUtils.openAppSettings(activity)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.permissionsNotGranted != null) {
                    if (activity.permissionsNotGranted!!.size > 0) {
                        val permissions = activity.permissionsNotGranted!!.toTypedArray()
                        activity.requestPermissions(
                            permissions,
                            activity.permissionRequestCode
                        )
                    }
                }
            }
        }

        // Finishing here ends the splash without ever reaching login.
        private fun onDialogNegative(
            activity: SplashScreenActivity,
            dialogInterface: DialogInterface,
            position: Int
        ) {
            dialogInterface.dismiss()
            activity.finish()
        }
    }

    /**
     * Three SDK ranges. Up to O (26), the user is asked for screen-capture consent under code 113.
     * From Q (29), the overlay permission is checked and, if missing, requested under code 1004.
     * The levels in between go straight to login.
     */
    private fun requestOverlayPermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            val manager: MediaProjectionManager =
                getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

            // Prompt the user for permission to capture screen
            val captureIntent: Intent = manager.createScreenCaptureIntent()
            // The answer arrives in onActivityResult, where only RESULT_OK continues; any other
            // result finishes the activity.
            startActivityForResult(captureIntent, 113)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Settings.canDrawOverlays(this@SplashScreenActivity)) {
                // Proceed with normal flow
                delayedNavigateToLogin()
            } else {
                // Must be set before the settings screen opens, so that the onStart following the
                // return does not call checkPermissions again.
                awaitingActivityResult = true
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ),
                    1004
                )
            }
        } else {
            delayedNavigateToLogin()
        }
    }

    /**
     * Checking for required permissions
     */
    private fun checkPermissions() {
        // Below M, permissions are granted at install time, so the flow skips straight to the
        // overlay step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A fresh list on each call, so repeated rounds only ask for what is still missing.
            permissionsNotGranted = ArrayList()
            for (permission in requiredPermissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    permissionsNotGranted?.add(permission)
                }
            }

            AppLogger.getInstance()
                .debug(logTag, "checkPermission: permissionsNotGranted = $permissionsNotGranted")
            val notGrantedPermissionArray: Array<out String>? =
                permissionsNotGranted!!.toTypedArray()
            AppLogger.getInstance()
                .debug(logTag, "checkPermission: notGrantedPermissionArray = $notGrantedPermissionArray")
            // An empty array means everything is granted, so the flow moves on to the overlay
            // step.
            if (notGrantedPermissionArray!!.isNotEmpty()) {
                ActivityCompat.requestPermissions(
                    this,
                    notGrantedPermissionArray,
                    permissionRequestCode
                )
            } else {
                requestOverlayPermission()
            }
        } else {
            requestOverlayPermission()
        }
    }

    /**
     * Returns true below M or with a null context. Otherwise it returns false at the first entry
     * that is not granted and logs that entry.
     */
    private fun hasPermissions(context: Context?, permissions: ArrayList<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    AppLogger.getInstance()
                        .debug(logTag, "hasPermissions: permission = $permission not granted")
                    return false
                }
            }
        }

        return true
    }

    /**
     * @param context    Context
     * @param title      null or change string
     * @param message    main message
     * @param hasSetting whether the positive button opens the app settings
     */
    private fun showPermissionDialog(
        context: Context,
        title: String?,
        message: String?,
        hasSetting: Boolean
    ) {
        // Showing a dialog for a finishing activity is skipped.
        if (!isFinishing) {
            val builder =
                AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title)
            }
            // Not cancelable, so only the two buttons close the dialog, and each leads either
            // onward or to finish.
            builder.setCancelable(false)
            builder.setMessage(message)
            // The Settings label matches the positive action taken when hasSetting is true, which
            // is opening the app settings.
            val accept = if (hasSetting) "Settings" else context.resources.getString(R.string.ok)
            builder.setPositiveButton(accept) { dialogInterface, position ->
                onDialogPositive(
                    hasSetting,
                    this,
                    dialogInterface,
                    position
                )
            }
            builder.setNegativeButton(
                context.resources.getString(R.string.cancel)
            ) { dialogInterface, position ->
                onDialogNegative(
                    this,
                    dialogInterface,
                    position
                )
            }

            permissionDialog = builder.create()
            if (!permissionDialog?.isShowing!!) {
                permissionDialog!!.show()
            } else {
                permissionDialog!!.dismiss()
            }
        }
    }

    /**
     * The flag is cleared first so that the next onStart may run permission checks again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        awaitingActivityResult = false

        // Code 113 comes from the screen-capture prompt. Consent continues toward login, checking
        // the overlay permission first on Q and later.
        if (requestCode == 113 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Settings.canDrawOverlays(this)) {
                    // Proceed with normal flow
                    delayedNavigateToLogin()
                } else {
                    awaitingActivityResult = true
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        ),
                        1004
                    )
                }
            } else {
                delayedNavigateToLogin()
            }
        } else if (requestCode == 1004 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Settings.canDrawOverlays(this)) {
                // Proceed with normal flow
                delayedNavigateToLogin()
            } else {
                AppUtils.showToastOnUiThread(this, "All permissions are  mandatory to run DisplayBoard app")
                finish()
            }
        } else {
            AppUtils.showToastOnUiThread(this, "All permissions are  mandatory to run DisplayBoard app")
            finish()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        AppUtils.setupActivity(this)
        /**
         * required core permission
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppLogger.getInstance()
                .debug(logTag, "onCreate: Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU")
            requiredPermissions.add("android.permission.READ_MEDIA_IMAGES")
            requiredPermissions.add("android.permission.READ_MEDIA_VIDEO")
            requiredPermissions.add("android.permission.READ_MEDIA_AUDIO")
        } else {
            requiredPermissions.add("android.permission.READ_EXTERNAL_STORAGE")
            requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }

        setContentView(R.layout.activity_splash_layout_new)

        logTag = SplashScreenActivity::class.java.simpleName

        AppLogger.getInstance().debug(logTag, "SplashScreenActivity:onCreate")

        val view: TextView = findViewById(R.id.version_tv)
        val sb = StringBuffer()

        // The Display Id line appears only when a preference exists and its ID is non-empty; the
        // version line is always shown.
        NCSignageApp.getInstance().displayPreference?.let {
            if (!TextUtils.isEmpty(it.displayId)) {
                AppLogger.getInstance().debug(logTag, "display ID = ${it.displayId}")
                sb.append("Display Id: ")
                sb.append(it.displayId)
                sb.append("\n")
            }
        }
        sb.append("Version: ").append(AppUtils.getAppVersionName(this))

        view.text = sb
    }

    /**
     * The showing dialog is dismissed on pause. The next onStart runs checkPermissions again
     * unless a result is pending, so the prompt or dialog can reappear.
     */
    override fun onPause() {
        AppLogger.getInstance()
            .debug(logTag, " onPause() -->  mPermissionCustomDialog:  $permissionDialog")

        permissionDialog?.let {
            if (it.isShowing) {
                AppLogger.getInstance()
                    .debug(logTag, " onPause() -->  mPermissionCustomDialog:++   $permissionDialog")
                permissionDialog!!.dismiss()
            }
        }
        super.onPause()
    }

    /**
     * An empty permissions array, which the system delivers when a request is interrupted, leads
     * to no action here; the next onStart starts the round again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Checks the whole required list, not just the permissions in this result, before
            // moving on.
            if (hasPermissions(this, requiredPermissions)) {
                AppLogger.getInstance()
                    .debug(logTag, "Granted Permission length " + grantResults.size)
                requestOverlayPermission()
            } else {
                if (permissions.isNotEmpty()) {
                    AppLogger.getInstance().debug(logTag, " } else {  ==>  if (permissions.length > 0 ")
                    var isNeverAsk: Boolean

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isNeverAsk = false
                        // A permission that is still denied and has no rationale to show is
                        // treated as never-ask. One such permission is enough to switch to the
                        // settings dialog.
                        for (permission in permissions) {
                            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED &&
                                !shouldShowRequestPermissionRationale(permission)
                            ) {
                                isNeverAsk = true
                                break
                            }
                        }
                        if (isNeverAsk) {
                            val permissionNotGrantedUserMsgPrefix =
                                getString(R.string.mandatePermission)
                            showPermissionDialog(
                                this,
                                "Permission not granted",
                                permissionNotGrantedUserMsgPrefix,
                                true
                            )
                            AppLogger.getInstance().debug(
                                logTag,
                                " +++++++++++ These permissions are mandatory for the application. Please allow access."
                            )
                            return
                        } else {
                            // Every denial can still be prompted, so the round restarts and asks
                            // again for whatever is missing.
                            checkPermissions()
                        }
                    }
                }
            }
        }
    }

    /**
     * A rooted device gets only the alert and never reaches the permission flow. Otherwise checks
     * start unless an overlay result is pending.
     */
    override fun onStart() {
        AppLogger.getInstance().debug(logTag, "SplashScreenActivity onStart() called")
        super.onStart()
        val isDeviceRooted: Boolean = RootFinder.isDeviceRooted()
        AppLogger.getInstance().debug(logTag, "IsDeviceRooted: $isDeviceRooted")
        if (isDeviceRooted) {
            RootFinder.showRootedDeviceAlert(this, resources.getString(R.string.rooted_device_alert_mgs_mm))
        } else if (!awaitingActivityResult) {
            checkPermissions()
        }
    }

    /**
     * [delayedNavigateToLogin] it will navigate with 2 sec delay
     * to login activity.
     */
    private fun delayedNavigateToLogin() {
        // Posts to the main looper after 2000 ms. navigateToLogin then checks isFinishing, because
        // the activity may have ended in the meantime.
        val activity = this

        Handler(Looper.getMainLooper()).postDelayed({
            navigateToLogin(activity)
        }, 2000)
    }

}
