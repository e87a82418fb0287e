package res

import com.galsavik.digitalsignageTv.R

/** The SDK's colours its native-ad renderer sets: the call-to-action text when the ad gives none. */
object AdColors {
    val defaultCtaTextColor = R.color.jio_cta_text
}
