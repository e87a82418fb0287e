package com.galsavik.digitalsignageTv.mvvm.ui.login

import androidx.appcompat.app.AppCompatActivity

/**
 * The login screen, started by the splash, NCSignageApp.navigateToLogin and the status service's
 * auto-relaunch. It hosts LoginFragment (screens issue).
 */
class LoginActivity : AppCompatActivity()
