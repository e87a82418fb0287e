package com.galsavik.digitalsignageTv.mvvm.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.drarenex.AppUtils
import app.login2.LoginFragment
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.ui.ViewerActivity

/**
 * The login screen, started by the splash, NCSignageApp.navigateToLogin and the status service's
 * auto-relaunch. It hosts LoginFragment, and a completed login goes on to the viewer. A display
 * already logged in (its session stored, which NCSignageApp restores) goes on to the viewer at once.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setupActivity(this)
        val display = NCSignageApp.getInstance().displayPreference
        if (display?.authToken != null) {
            // the restored session pings the host its login's answer gave, as a login does
            if (!display.pingIp.isNullOrEmpty()) {
                NCSignageApp.getInstance().pingHost = display.pingIp
            }
            onLoginCompleted(true, 3)
            return
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, LoginFragment.getInstance()!!).commit()
        }
    }

    fun onLoginCompleted(success: Boolean, code: Int) {
        AppLogger.getInstance().debug("LoginActivity", "onLoginCompleted: success = $success, code = $code")
        if (success && !isFinishing) {
            startActivity(Intent(this, ViewerActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LoginFragment.clearInstance()
    }
}
