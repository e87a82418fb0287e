package app.logging

import android.util.Log
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.util.Constants

/**
 * The ad SDK's log: each line goes to the Android log under the SDK's tag while the log level set
 * on JioAds is DEBUG, and nowhere when it is NONE. Java callers reach the methods through
 * Logger.logger or Logger.INSTANCE, Kotlin callers as Logger.info(...).
 */
class Logger private constructor() {
    companion object {
        @JvmField
        val logger: Companion = this

        @JvmField
        val INSTANCE: Companion = this

        private val enabled: Boolean
            get() = JioAds.getInstance().getLogLevel() == JioAds.LogLevel.DEBUG

        fun debug(message: String?) {
            if (enabled) Log.d(Constants.LogTags.TAG, message.toString())
        }

        fun info(message: String?) {
            if (enabled) Log.i(Constants.LogTags.TAG, message.toString())
        }

        fun warning(message: String?) {
            if (enabled) Log.w(Constants.LogTags.TAG, message.toString())
        }

        fun error(message: String?) {
            if (enabled) Log.e(Constants.LogTags.TAG, message.toString())
        }

        fun log(message: String?) = debug(message)

        fun logError(message: String?) = error(message)

        fun logDebug(message: String?) = debug(message)

        fun logException(message: String?, e: Exception) = error(message + Log.getStackTraceString(e))
    }
}
