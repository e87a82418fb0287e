package app.logging

import android.content.Context
import com.galsavik.jioads.util.Constants
import java.io.File

/**
 * The SDK's event log: while Constants.shouldWriteLogInFile is set, each event (an impression or
 * click fired) is added as a line to jioads_events.log in the app's files.
 */
object EventLogger {
    @JvmStatic
    fun logEvent(context: Context?, event: String) {
        Logger.debug(event)
        if (context != null && Constants.shouldWriteLogInFile) {
            runCatching { File(context.filesDir, "jioads_events.log").appendText(event + "\n") }
        }
    }
}
