package app.ads.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The SDK's own frame in an ad's layout, which holds the video player; a renderer tells it apart
 * from the views of the app's layout.
 */
class AdUnit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
