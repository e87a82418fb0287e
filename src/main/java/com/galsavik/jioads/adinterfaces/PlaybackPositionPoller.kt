package com.galsavik.jioads.adinterfaces

import android.media.MediaPlayer
import android.os.Handler
import app.logging.Logger
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import listeners.AdListener

/**
 * Polls the playback position every second.
 *
 * @property queue Holds the last read playback position.
 * @property player The player object (MediaPlayer or SimpleExoPlayer).
 * @property handler The handler for posting delayed Runnables.
 * @property jioAdView The JioAdView object associated with the ad.
 * @property finished Shared flag checked on each poll.
 * @param listener Passed in but not used by the poller.
 */
internal class PlaybackPositionPoller(
    private val queue: Ref.LongRef,
    private val player: Any,
    private val handler: Handler,
    private val jioAdView: JioAdView,
    private val finished: Ref.BooleanRef,
    listener: AdListener
) : Runnable {
    /**
     * Reschedules itself each second while finished is false; an unsupported player type stops
     * polling.
     */
    override fun run() {
        queue.element = if (player is MediaPlayer) {
            player.currentPosition.toLong()
        } else if (player is SimpleExoPlayer) {
            player.currentPosition
        } else {
            Logger.log("Please pass only mediaPlayer or exoplayer object")
            // Removes any pending posts of this runnable so the poll does not resume.
            handler.removeCallbacks(this)
            return
        }
        // A position of 0 usually means playback has not started, so the ad-break lookup is
        // skipped.
        if (queue.element > 0) {
            val adInfo = jioAdView.jioAdViewController?.getAdBreakAt(queue.element)
            adInfo?.getJsonArray()?.let {
                if (it.length() > 0) {
                    // This branch keeps polling while finished is false, like the other branches.
                    if (!finished.element) {
                        handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
                    } else {
                        // Ends polling by removing any pending posts of this runnable.
                        handler.removeCallbacks(this)
                    }
                } else if (!finished.element) {
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
                } else {
                    handler.removeCallbacks(this)
                }
            } ?: if (!finished.element) {
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
            } else {
                handler.removeCallbacks(this)
            }
        } else {
            if (!finished.element) {
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
            } else {
                handler.removeCallbacks(this)
            }
        }
    }
}
