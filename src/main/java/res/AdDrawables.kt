package res

import com.galsavik.digitalsignageTv.R

/** The SDK's drawables its native-ad renderer sets: call-to-action backgrounds (shapes it tints) and the default icons. */
object AdDrawables {
    val ctaBackground = R.drawable.jio_cta_background
    val dynamicCtaBackground = R.drawable.jio_dynamic_cta_background
    val defaultIcon1 = R.drawable.jio_default_icon_1
    val defaultIcon2 = R.drawable.jio_default_icon_2
    val defaultIcon3 = R.drawable.jio_default_icon_3
    val defaultIcon4 = R.drawable.jio_default_icon_4
    val defaultIcon5 = R.drawable.jio_default_icon_5
}
