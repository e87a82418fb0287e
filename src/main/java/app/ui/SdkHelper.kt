/*
 * Starts SDK work in fire-and-forget GlobalScope coroutines that coordinate through
 * JioSaavnSdk.lock. critWorkOnBgThread and parseCachedLaunchData each hold the lock while they
 * load data. login waits on the same lock before handling login. Whichever coroutine takes the
 * lock first runs first. fireUpdateOrInstallEvent compares a stored version with the library
 * version code to send an install or upgrade event.
 */
package app.ui

import android.content.Context
import app.deeplink.JioSaavnSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap

object SdkHelper
{
    fun critWorkOnBgThread(context: Context)
    {
        GlobalScope.launch(Dispatchers.IO)
        {
            // Holding JioSaavnSdk.lock makes the other launches here that lock it wait until this setup
            // has finished.
            synchronized(JioSaavnSdk.lock)
            {
                SaavnUtils.initialize(context)
                SaavnUtils.loadLibraryCounts(context)
                RecentSearches.getRecentSearches(context)
            }
        }
    }

    fun fireUpdateOrInstallEvent(context: Context)
    {
        // With no dispatcher given, GlobalScope runs this on Dispatchers.Default.
        GlobalScope.launch()
        {
            // 0 is the default passed here, so an app with no stored version counts as a new
            // install.
            val prevAppVersion = SharedPrefsHelper.getPrefInt(context, "sdk_app_state", "app_version", 0)

            when
            {
                prevAppVersion == 0 -> StatsTracker.sendEvent(context, "android:application:install", "", "")
                // For example, a stored 5 and a current 6 send an upgrade event. Equal versions
                // return early without writing, so the event is not repeated.
                SaavnUtils.getLibraryVersionCode(context).toInt() > prevAppVersion -> StatsTracker.sendEvent(context, "android:application:upgrade", "", "")
                else -> return@launch
            }

            // The version is saved only after an event is sent, so later launches compare against
            // it.
            SharedPrefsHelper.putPrefInt(context, "sdk_app_state", "app_version", SaavnUtils.getLibraryVersionCode(context).toInt())
        }
    }

    fun login(dataForJioLogin: HashMap<String, String>)
    {
        GlobalScope.launch {
            // The empty lock only waits for any holder of JioSaavnSdk.lock to release it; handleLogin
            // runs after release, not under the lock.
            synchronized(JioSaavnSdk.lock)
            {
                DebugLog2.info("AccountLogin", "wait for login data to be initialized")
            }
            JioSaavnSdk.handleJioLogin(dataForJioLogin)
        }
    }

    fun parseCachedLaunchData(context: Context)
    {
        GlobalScope.launch {
            // Both loads run under the lock, so they never overlap with the setup in
            // critWorkOnBgThread.
            synchronized(JioSaavnSdk.lock)
            {
                ApiClient.loadCachedLaunchData(context)
                JioTuneCacheManager.getInstance().loadDetailedUser(null)
            }
        }
    }
}
