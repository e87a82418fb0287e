package com.galsavik.digitalsignageTv.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

/**
 * The player screen (screens issue). OnOffAlarmReceiver switches its splash, a cover over the
 * contents, when the display's on/off schedule fires.
 */
class ViewerActivity : AppCompatActivity() {

    private val splash: View by lazy {
        View(this).also {
            it.setBackgroundColor(Color.BLACK)
            addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun setSplashVisible(visible: Boolean) {
        splash.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
