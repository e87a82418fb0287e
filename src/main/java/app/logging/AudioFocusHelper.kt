/*
 * Requests and releases media audio focus, and turns the system's focus-change codes into two
 * callback events. requestAudioFocus creates a new listener that sends codes through
 * handleFocusChange to FocusCallback. On API 26+ it also builds and keeps an AudioFocusRequest;
 * older versions use the deprecated stream-based call. abandonAudioFocus must release through the
 * same stored request or listener, so these fields persist between the two calls. Abandoning
 * without a prior request does nothing.
 */
package app.logging

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

class AudioFocusHelper(private val context: Context, private val focusCallback: FocusCallback) {

    /**
     * Set only on API 26+ by requestAudioFocus and cleared on abandon; the abandon call needs this
     * same instance.
     */
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Replaced on every request; kept so the pre-API-26 abandon path can unregister the listener
     * it registered.
     */
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * when tests branches top to bottom, so only AUDIOFOCUS_LOSS and AUDIOFOCUS_LOSS_TRANSIENT
     * reach onFocusLost. Every other code, including transient can-duck loss and unlisted codes,
     * reports a gain.
     */
    private fun handleFocusChange(focusChange: Int) {
        Logger.logger.info("Audio focus changed triggered: $focusChange")
        when {
            // Gain cases and transient duckable loss
            focusChange in intArrayOf(
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                AudioManager.AUDIOFOCUS_GAIN
            ) -> focusCallback.onFocusGained()

            // Focus loss cases
            focusChange in intArrayOf(
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
            ) -> focusCallback.onFocusLost()

            // Default case
            else -> focusCallback.onFocusGained()
        }
    }

    /**
     * Returns true only for AUDIOFOCUS_REQUEST_GRANTED. A second call without abandoning
     * overwrites the stored request and listener, so only the latest can be released.
     */
    fun requestAudioFocus(): Boolean {
        Logger.logger.info("Inside request audio focus")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            handleFocusChange(focusChange)
        }

        val result = when {
            // Use new focus API for Android 8.0 and above
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O -> {
                // The builder-based request carries its own listener, so it is attached here
                // together with media/music attributes.
                focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        val audioAttributes = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                        setAudioAttributes(audioAttributes)
                    }
                    focusListener?.let { setOnAudioFocusChangeListener(it) }
                }.build()

                // Request focus if focusRequest is not null
                focusRequest?.let { request ->
                    audioManager.requestAudioFocus(request)
                } ?: -1
            }
            // Fallback for Android 7.1 and below
            else -> {
                // Pre-API-26 path: the listener, stream and gain type go straight to AudioManager
                // and no request object is kept.
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }
        }

        Logger.logger.info("Audio focus granted: ${result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED}")
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    // Release audio focus and clean up resources
    fun abandonAudioFocus() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The stored request is used on API 26+; otherwise the listener-based release runs, and
        // with neither set nothing is released.
        if (focusRequest != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
            focusRequest = null
        } else if(focusListener != null){
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusListener)
        }
        // Clearing the listener makes a repeated abandon call do nothing.
        focusListener = null
    }

    // Receives focus gain and loss notifications
    interface FocusCallback {
        /**
         * No focus code is passed, so implementations cannot tell permanent from transient loss.
         */
        fun onFocusGained()
        fun onFocusLost()
    }
}
