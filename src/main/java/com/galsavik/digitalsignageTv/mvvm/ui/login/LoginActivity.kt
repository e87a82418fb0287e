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
 * auto-relaunch. It hosts LoginFragment, which reads the display_id and display_password extras;
 * a display already stored fills them in, and a completed login goes on to the viewer.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setupActivity(this)
        val display = NCSignageApp.getInstance().displayPreference
        if (!intent.hasExtra("display_id") && display?.displayId != null) {
            intent.putExtra("display_id", display.displayId)
            intent.putExtra("display_password", display.displayPassword ?: "")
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
