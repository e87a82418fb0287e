/*
 * Fills a native ad layout with the ad's text, CTA, icon and images, downloads the images, and
 * then hands the finished container to eventListener.attachTo or reports failure through
 * eventListener.setSource or reportMissingElement. For built-in layouts, setDynamicDisplayAd,
 * setNativeContentStream and setNativeInfeedAd choose or inflate nativeAdLayout and create
 * adContainer, then call renderNativeAd, which runs renderAdLayout. renderWithLayouts takes both
 * views from the caller, and renderCustomLayout works on a publisher view group passed in
 * directly. The render methods find ad views by tag, queue image requests under fixed keys and
 * start a MediaDownloader, whose callback decodes the bytes into bitmaps or GIF renderers. The
 * constructor fixes the click behaviour from a response header, getDisplayLayoutName sets the
 * shared displayAdSize read by the dynamic display paths, and setPlaying may reveal the CTA later.
 */
package ads.nativead2

import ads.nativead.NativeAdTracker
import cache.AdCache
import core.AdController
import ads.media.cache.MediaDownloader
import app.ads.player.AdUnit
import res.AdColors
import res.AdDrawables
import app.logging.AdUtils
import app.logging.Logger
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.Constants.DynamicDisplaySize
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import java.util.Random

/**
 * Holds one ad's data, view and listeners. Most references are nullable so that release can clear
 * them, and methods read them through ?. or !!. jioAdViewListener stays non-null. It is the only
 * source of the view controller, the response header and the destroyed flag that the download
 * callbacks check before touching any view.
 */
class NativeAdController(
    private var context: Context?,
    private var adData: NativeAdTracker?,
    private var adView: JioAdView?,
    private val jioAdViewListener: AdController,
    private var eventListener: GifBinder?
) : GifListener {
    /**
     * Makes setPlaying act only once. The first call decides whether the CTA is shown, and every
     * later call is ignored, whatever its argument.
     */
    private var ctaVisibilitySet = false
    /**
     * Download callbacks are kept in fields and cleared by release. renderCustomLayout uses
     * renderCallback and renderAdLayout uses downloadCallback.
     */
    private var renderCallback: MediaDownloader.DownloadCallback? = null
    private var downloadCallback: MediaDownloader.DownloadCallback? = null
    /**
     * Pending image requests of renderAdLayout, keyed by names such as iconByteArray and
     * mainImageByteArray. The same keys are used in the downloader's file map and looked up again
     * in its result map. loadImage creates the map on first use.
     */
    private var imageRequests: HashMap<String, GifLoadRequest?>? = null
    /**
     * Layout being filled. The set*Ad entry points or renderWithLayouts set it, and renderAdLayout
     * searches it by tag for every ad element. renderCustomLayout also reads its secondary fields
     * from this layout rather than from its own argument.
     */
    private var nativeAdLayout: ViewGroup? = null
    private var ctaButton: TextView? = null
    /**
     * Container that receives the filled layout. It is handed to eventListener.attachTo once every
     * image has rendered.
     */
    private var adContainer: ViewGroup? = null
    /**
     * True when the layout came from the ad view's custom container. renderAdLayout then skips its
     * default CTA colours and backgrounds and prefers customImageUrl for the main image.
     */
    private var customLayout = false
    /**
     * Set only by renderCustomLayout, when the media tag sits on a RelativeLayout. requestCtaFocus
     * falls back to it when there is no CTA.
     */
    private var mediaLayout: RelativeLayout? = null
    /**
     * Counts the image keys processed by downloadCallback. When it equals the number of requested
     * files, the outcome is reported and the count goes back to 0. renderAdLayout's catch also
     * resets it.
     */
    private var renderedCount = 0
    /**
     * First child of the media layout, but only when that child is a ViewGroup other than an
     * AdUnit. Otherwise null. getContentGroup returns it.
     */
    private var contentGroup: ViewGroup? = null
    /**
     * Size string such as 728x90. Only getDisplayLayoutName writes it, and the dynamic display
     * paths read it. For those ads getDisplayLayoutName must therefore run before rendering, or
     * every size comparison sees null.
     */
    private var displayAdSize: String? = null

    /**
     * False when the click-behaviour header gives a type other than 0. renderAdLayout then hides
     * the CTA with GONE until setPlaying shows it.
     */
    private var ctaClickAllowed = true
    /**
     * Click type read from the header. It is 0 by default, and becomes 3 when the header says 1
     * and the ad duration exceeds the header time.
     */
    private var clickType = "0"

    /**
     * Cleared when the icon slot shows the main image instead of an icon. A GIF placed by
     * downloadCallback then gets WRAP_CONTENT width instead of MATCH_PARENT.
     */
    private var iconSlotEnabled = true
    /**
     * Default size for main image requests, 320 by 200. The init block replaces it with
     * adData.adSize[0] and [1] when adSize is present. Content stream, interstitial and custom
     * images use it.
     */
    private var mainImageWidth = 320
    private var mainImageHeight = 200

    init {
        // adSize is indexed at 0 and 1, so when it is non-null it must hold at least two values.
        if (adData?.adSize != null) {
            mainImageWidth = adData?.adSize!![0]
            mainImageHeight = adData?.adSize!![1]
        }
        val adController = jioAdViewListener.getViewController()
        // Header value read once per controller. When present, it is parsed as a JSON object with
        // type and time fields.
        val vce = adController?.getResponseHeaderValue(Constants.ResponseHeaderKeys.JIO_VCE)

        var time = ""
        if (!TextUtils.isEmpty(vce)) {
            val jsonObject = JSONObject(vce)
            clickType = jsonObject.optString("type")
            time = jsonObject.optString("time")

            // org.json's optString returns the text null for a JSON null value, and that is mapped
            // back to type 0 here.
            clickType = if (clickType == "null") "0" else clickType
            // Only type 0 lets the CTA show straight away. Any other type hides it until
            // setPlaying reports playback.
            ctaClickAllowed = clickType == "0"

            val adDuration = jioAdViewListener.getViewController()?.adDuration2
            try {
                // Example: type 1, time 5 and adDuration 10 give clickType 3, with clicks still
                // disallowed. Because of short-circuit evaluation, toInt runs only when adDuration
                // is non-null and the type is 1. A time that is not an integer makes it throw, and
                // the catch falls back to type 0 with clicks allowed.
                if (adDuration != null && clickType == "1" && adDuration > time.toInt()) {
                    clickType = "3"
                }
            } catch (_: Exception) {
                clickType = "0"
                ctaClickAllowed = true
            }
        } else {
            clickType = "0"
            ctaClickAllowed = true
        }
        Logger.debug(
            "Click type = $clickType, time = $time, " +
                    "allowClick = $ctaClickAllowed"
        )

        // Hands this controller to the view controller as its event handler. The GifListener
        // overrides below (onSuccess, setPlaying, onStart2) are what it exposes to that handler.
        // The click fields are settled before this runs.
        jioAdViewListener.getViewController()?.setEventHandler(this)
    }

    /**
     * Registers nativeAdLayout in both layout slots, with the CTA as the only extra clickable view
     * when one was found. Any exception is logged and swallowed, so registration problems do not
     * interrupt the rest of renderAdLayout.
     */
    private fun registerClickableViews(container: ViewGroup?) {
        try {
            if (context != null) {

                val clickableViews = ArrayList<View>()

                ctaButton?.let {
                    clickableViews.add(it)
                }

                // Register the views on adView.
                adData?.registerView(context!!, adView, nativeAdLayout, nativeAdLayout, clickableViews)

            }
        } catch (e: Exception) {
            Logger.error(AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Applies collected text to views whose tag equals each map key, so text appears only where a
     * view carries that literal tag. NativeCTA is looked up as a Button, Rating as a RatingBar,
     * and every other key as a TextView. Each key has its own try, so one failing view does not
     * stop the rest.
     */
    private fun renderTextElements(container: ViewGroup?, textElementSet: HashMap<String, String?>) {
        try {
            var tv: TextView?
            for (key in textElementSet.keys) {
                try {
                    if ("NativeCTA" == key) {
                        tv = container?.findViewWithTag<Button>(key)
                        tv?.text = textElementSet[key]
                    } else if ("Rating" == key) {
                        val bar = container?.findViewWithTag<RatingBar>(key)
                        try {
                            if (bar != null && textElementSet[key] != null) {
                                // A rating that does not parse as a float throws, and the catch
                                // below hides the bar instead of showing a wrong value.
                                bar.rating = textElementSet[key]!!.toFloat()
                            }
                        } catch (ignored: Exception) {
                            bar?.visibility = View.GONE
                        }
                    } else {
                        tv = container?.findViewWithTag<TextView>(key)
                        tv?.text = textElementSet[key]
                    }
                } catch (_: Exception) {
                }
            }
            eventListener?.attachTo(null)
        } catch (e: Exception) {
            // Only failures outside the per-key tries reach this catch.
            eventListener?.setSource("Unable to render Native Ad")
        }
    }

    @Throws(MalformedURLException::class)
    private fun loadIcon(iconLayout: FrameLayout, url: String?) {
        if (adView == null || adData == null) return
        val fileNameForMedia = AdUtils.getFileName(URL(url).path)
        Logger.debug("${adView?.adSpotId}: File name = $fileNameForMedia")
        if (!TextUtils.isEmpty(fileNameForMedia) && fileNameForMedia!!.lowercase(Locale.getDefault())
                .endsWith(".gif")
        ) {
            Logger.debug("${adView?.adSpotId}: Icon URL is in GIF Format")
            if (adView!!.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                var url1 = url
                // For dynamic display sizes other than 300x250, 160x600, 300x600 and 970x250, a
                // non-empty main image URL (phoneNumber) replaces the icon URL. Dynamic display
                // requests pass 0 for width and height, while other ad types ask for 48 by 48.
                if (displayAdSize != DynamicDisplaySize.SIZE_300x250.getDynamicSize() &&
                    displayAdSize != DynamicDisplaySize.SIZE_160x600.getDynamicSize() &&
                    displayAdSize != DynamicDisplaySize.SIZE_300x600.getDynamicSize() &&
                    displayAdSize != DynamicDisplaySize.SIZE_970x250.getDynamicSize() &&
                    !adData!!.phoneNumber.isNullOrEmpty()
                ) {
                    url1 = adData!!.phoneNumber
                    Logger.debug("Display ad and main image is not null so considering same.Url: $url1")
                }
                loadImage(url1, iconLayout, 0, 0, "iconByteArray", true)
            } else {
                loadImage(url, iconLayout, 48, 48, "iconByteArray", true)
            }
        } else {
            val imageView = ImageView(context)
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            imageView.adjustViewBounds = true
            // FIT_XY stretches the image to fill the slot. The dynamic display else-branch below
            // switches to CENTER_INSIDE, which keeps the icon's aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            if (adView!!.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                var url1 = url
                if (displayAdSize != DynamicDisplaySize.SIZE_300x250.getDynamicSize() &&
                    displayAdSize != DynamicDisplaySize.SIZE_160x600.getDynamicSize() &&
                    displayAdSize != DynamicDisplaySize.SIZE_300x600.getDynamicSize() &&
                    displayAdSize != DynamicDisplaySize.SIZE_970x250.getDynamicSize() &&
                    !adData!!.phoneNumber.isNullOrEmpty()
                ) {
                    url1 = adData!!.phoneNumber
                    // Marks the icon slot as showing the main image. Only this static-image branch
                    // clears the flag; the GIF branch above leaves it as it is.
                    iconSlotEnabled = false
                    Logger.debug("Display ad and main image is not null so considering same.Url: $url1")
                } else {
                    imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // Every dynamic size except 300x250 gets 16 pixels of padding inside the icon
                    // slot.
                    if (displayAdSize != DynamicDisplaySize.SIZE_300x250.getDynamicSize()) {
                        iconLayout.setPadding(16, 16, 16, 16)
                    }
                }
                // Existing children are removed before the ImageView is added, so a repeated
                // render does not stack icons.
                iconLayout.removeAllViews()
                iconLayout.addView(imageView, params)
                iconLayout.visibility = View.VISIBLE
                loadImage(url1, imageView, 0, 0, "iconByteArray", false)
            } else {
                iconLayout.removeAllViews()
                iconLayout.addView(imageView, params)
                iconLayout.visibility = View.VISIBLE
                loadImage(url, imageView, 48, 48, "iconByteArray", false)
            }
        }
    }

    /**
     * Builds a request through adData.createImageRequest and stores it under key, replacing any
     * earlier request with that key. As a result, each render downloads at most one icon and one
     * main image. isGif decides whether the target is a layout that will host a GIF renderer or a
     * plain image view.
     */
    private fun loadImage(
        url: String?,
        imageView: View?,
        width: Int,
        height: Int,
        key: String,
        isGif: Boolean
    ) {
        if (imageRequests == null) {
            imageRequests = HashMap()
        }
        imageRequests!![key] = adData!!.createImageRequest(url, imageView, width, height, isGif)
        Logger.debug("key: " + key + " , image : " + imageRequests!![key]?.getSourceName())
    }

    /**
     * Requests the main image into imageLayout. Content stream and interstitial ads are sized by
     * mainImageWidth and mainImageHeight; dynamic display ads are sized by displayAdSize. Other ad
     * types, and dynamic display with no displayAdSize, get no request here. Errors, such as a
     * malformed URL or a size part that is not a number, are printed and swallowed, which leaves
     * the image missing.
     */
    private fun loadMainImage(url: String?, imageLayout: RelativeLayout?) {
        if (imageLayout != null && adData != null) {
            try {
                val fileNameForMedia = AdUtils.getFileName(URL(url).path)
                Logger.debug("${adView?.adSpotId}: File name = $fileNameForMedia")
                // Example: 300x250 splits into [300, 250] and yields a 300 by 250 request. A null
                // displayAdSize leaves size null, so the dynamic display branches are skipped.
                val size: List<String>? = displayAdSize?.split("x")
                if (!TextUtils.isEmpty(fileNameForMedia) && fileNameForMedia!!
                        .lowercase(Locale.getDefault()).endsWith(".gif")
                ) {
                    Logger.debug("${adView?.adSpotId}: Image URL is in GIF Format")
                    // GIF main images target the layout itself, so the download callback can put a
                    // GIF renderer inside it.
                    if (adView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM || adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
                        loadImage(
                            adData!!.phoneNumber,
                            imageLayout,
                            mainImageWidth,
                            mainImageHeight,
                            "mainImageByteArray",
                            true
                        )
                    } else if (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY && size != null) {
                        loadImage(
                            adData!!.phoneNumber,
                            imageLayout,
                            size[0].toInt(),
                            size[1].toInt(),
                            "mainImageByteArray",
                            true
                        )
                    }
                } else {
                    val imageView = ImageView(context)
                    imageView.adjustViewBounds = true
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    val params = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Replaces whatever the layout held with a fresh full-size ImageView, which
                    // becomes the bitmap target once the download completes.
                    imageLayout.removeAllViews()
                    imageLayout.addView(imageView, params)
                    imageLayout.visibility = View.VISIBLE

                    if (adView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM || adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
                        Logger.debug(" main content stream :" + adData?.phoneNumber)
                        loadImage(
                            adData!!.phoneNumber, imageView, mainImageWidth,
                            mainImageHeight, "mainImageByteArray", false
                        )
                        Logger.debug("image added")
                    } else if (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY && size != null) {
                        Logger.debug("dynamic sizes : " + size[0].toInt() + " x " + size[1].toInt())
                        loadImage(
                            adData!!.phoneNumber,
                            imageView,
                            size[0].toInt(),
                            size[1].toInt(),
                            "mainImageByteArray",
                            false
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Logger.debug("No mediaLayout available to render image")
        }
    }

    /**
     * Fills nativeAdLayout in a fixed order: headline, CTA, description, icon, main image, then
     * secondary fields. It then moves the layout into adContainer, registers clicks and downloads
     * the queued images. Text appears immediately, but images only when the download callback
     * runs. A non-video ad with no main image stops early with an error, before the layout is
     * attached. Any exception is logged, reported as a render error, and resets renderedCount.
     */
    private fun renderAdLayout() {
        try {
            nativeAdLayout?.visibility = View.VISIBLE

            val adHeadLineTv = nativeAdLayout
                ?.findViewWithTag<TextView>(NativeAdTracker.ViewIdNames.holder.title())
            val iconLayout = nativeAdLayout
                ?.findViewWithTag<FrameLayout>(
                    NativeAdTracker.ViewIdNames.holder.iconLayout()
                )
            ctaButton = nativeAdLayout?.findViewWithTag(NativeAdTracker.ViewIdNames.holder.cta())
            val mainImageLayout = nativeAdLayout?.findViewWithTag<RelativeLayout>(NativeAdTracker.ViewIdNames.holder.mediaLayout())
            if (mainImageLayout != null) {
                // contentGroup stays null unless the media layout already has a first child that
                // is a ViewGroup and not an AdUnit.
                contentGroup = if (mainImageLayout.childCount > 0
                    && mainImageLayout.getChildAt(0) is ViewGroup &&
                    mainImageLayout.getChildAt(0) !is AdUnit
                ) mainImageLayout.getChildAt(0) as ViewGroup else null
            }
            val adBodyTv = nativeAdLayout
                ?.findViewWithTag<TextView>(NativeAdTracker.ViewIdNames.holder.description())

            // The CTA label comes from ctaText and the description text from advertiserName.
            val adHeadline = adData?.adHeadline
            val ctaUrl = adData?.ctaText
            val description = adData?.advertiserName

            if (adHeadLineTv != null) {
                if (!TextUtils.isEmpty(adHeadline)) {
                    // On TV devices or device type 4, the 728x90 and 970x90 dynamic sizes get a
                    // 20sp headline limited to two lines.
                    if (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY
                        && (AdUtils.isTvDevice(context) || AdUtils.getDeviceType(
                            context
                        ) == 4)
                        && (displayAdSize == DynamicDisplaySize.SIZE_728x90.getDynamicSize() ||
                                displayAdSize == DynamicDisplaySize.SIZE_970x90.getDynamicSize())
                    ) {
                        Logger.debug("device type is STB so setting font to 20")
                        adHeadLineTv.textSize = 20f
                        adHeadLineTv.maxLines = 2
                    }
                    adHeadLineTv.text = adHeadline
                } else {
                    // INVISIBLE keeps the headline's space in the layout, unlike GONE.
                    adHeadLineTv.visibility = View.INVISIBLE
                }
            }

            // With no resolvable click URL, the CTA is made INVISIBLE. Otherwise it is shown only
            // when nativeClickUrl is set and the header allows clicks, labelled with ctaText or
            // the fallback Click.
            if (TextUtils.isEmpty(adData?.resolveClickUrl())) {
                ctaButton?.visibility = View.INVISIBLE
            } else {
                if (!TextUtils.isEmpty(adData!!.nativeClickUrl)) {
                    if (!TextUtils.isEmpty(ctaUrl) && ctaButton != null) {
                        ctaButton?.text = ctaUrl
                    } else {
                        ctaButton?.text = "Click"
                    }
                    if (ctaClickAllowed) {
                        ctaButton?.visibility = View.VISIBLE
                    } else {
                        // setPlaying(true) can undo this GONE once playback is reported.
                        ctaButton?.visibility = View.GONE
                    }
                } else {
                    Logger.debug("ctaUrl is empty so hiding CTA button")
                    ctaButton?.visibility = View.GONE
                }
                // Default CTA styling applies only to built-in layouts. Custom layouts keep their
                // own CTA look.
                if (!customLayout) {
                    if (adView!!.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                        ctaButton?.setBackgroundResource(AdDrawables.dynamicCtaBackground)
                    }
                    // Colour strings are parsed only after isValidColor accepts them. Otherwise
                    // the default colour resource is used.
                    if (AdUtils.isValidColor(adData?.ctaTextColor)) {
                        ctaButton?.setTextColor(Color.parseColor(adData?.ctaTextColor))
                    } else {
                        ctaButton?.setTextColor(
                            context?.getResources()?.getColor(AdColors.defaultCtaTextColor)!!
                        )
                    }
                    // adBody is read here as a colour. When it is valid, the background is reset
                    // to ctaBackground and tinted with it. The cast requires that drawable to be a
                    // GradientDrawable; any other type throws into the outer catch.
                    if (AdUtils.isValidColor(adData?.adBody)) {
                        ctaButton?.setBackgroundResource(AdDrawables.ctaBackground)
                        val bgShape = ctaButton?.getBackground() as GradientDrawable
                        bgShape.setColor(Color.parseColor(adData?.adBody))
                    }
                }
            }

            if (adBodyTv != null) {
                if (!TextUtils.isEmpty(description)) {
                    // Uses the same TV and device type 4 rule as the headline, giving a 14sp
                    // description for the 728x90 and 970x90 sizes.
                    if (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY
                        && (AdUtils.isTvDevice(context) || AdUtils.getDeviceType(
                            context
                        ) == 4)
                        && (displayAdSize == DynamicDisplaySize.SIZE_728x90.getDynamicSize() ||
                                displayAdSize == DynamicDisplaySize.SIZE_970x90.getDynamicSize())
                    ) {
                        Logger.debug("device type is STB so setting description text font to 14")
                        adBodyTv.textSize = 14f
                    }
                    adBodyTv.text = description
                    adBodyTv.visibility = View.VISIBLE
                } else {
                    // GONE collapses the description's space when there is no text.
                    adBodyTv.visibility = View.GONE
                }
            }

            if (iconLayout != null) {
                // An icon URL always wins. Without one, the main image fills the icon slot for
                // 728x90 dynamic display, and for 320x100 and 970x90 of any type, because && binds
                // tighter than || in the check below. Example: a 320x100 ad with no icon URL but a
                // main image loads the main image as the icon. For any other size the slot is
                // hidden.
                if (adData != null && (!TextUtils.isEmpty(adData!!.adIconUrl))) {
                    loadIcon(iconLayout, adData!!.adIconUrl)
                } else {
                    if ((adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY
                                && displayAdSize == DynamicDisplaySize.SIZE_728x90.getDynamicSize())
                        || displayAdSize == DynamicDisplaySize.SIZE_320x100.getDynamicSize()
                        || displayAdSize == DynamicDisplaySize.SIZE_970x90.getDynamicSize()
                    ) {
                        if (!TextUtils.isEmpty(adData!!.phoneNumber)) {
                            Logger.debug("icon url is null and main image is available so considering main image")
                            loadIcon(iconLayout, adData!!.phoneNumber)
                            // Set after loadIcon returns, so it also covers the GIF branch, which
                            // does not clear the flag itself.
                            iconSlotEnabled = false
                        }
                    } else {
                        Logger.debug("icon layout is null so making it invisible")
                        iconLayout.visibility = View.GONE
                    }
                }
            }

            if (mainImageLayout != null) {
                // Only these four ad types get a main image. Custom layouts prefer customImageUrl,
                // then the main image URL in phoneNumber.
                if (adView?.adType == (JioAdView.AD_TYPE.CONTENT_STREAM)
                    || adView?.adType == (JioAdView.AD_TYPE.CUSTOM_NATIVE)
                    || adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL
                    || adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY
                ) {
                    if (customLayout && !TextUtils.isEmpty(adData!!.customImageUrl)) {
                        val customMainImageUrl = adData?.customImageUrl
                        Logger
                            .debug("custom image url-->$customMainImageUrl")
                        loadMainImage(customMainImageUrl, mainImageLayout)
                    } else if (!TextUtils.isEmpty(adData!!.phoneNumber)) {
                        val mainImageUrl = adData?.phoneNumber
                        Logger.debug("Main image url-->$mainImageUrl")
                        loadMainImage(mainImageUrl, mainImageLayout)
                    } else {
                        Logger.error("Main Image Url is not present")
                        // A non-video ad with no main image stops here, and the layout is never
                        // attached or downloaded. When eventListener is null, rendering carries on
                        // instead.
                        if (eventListener != null && !adData!!
                                .isNativeVideoAd
                        ) {
                            eventListener?.setSource("Insufficient elements for Native Ad")
                            return
                        }
                    }
                }
            }

            // Optional fields are looked up by tag, and any of them may be absent. renderSecondary
            // skips the null ones.
            val publisherRatingLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.publisherRating())
            val ratingLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.rating())
            val downloadCountLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.downloadCount())
            val advertiseNameLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.advertiseName())
            val likeCountLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.likeCount())
            val discountLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.discount())
            val subscribeLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.subscriberCount())
            val displayUrlLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.displayUrl())
            val priceTextLayout = nativeAdLayout
                ?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.priceText())

            renderSecondary(
                publisherRatingLayout, ratingLayout, downloadCountLayout, advertiseNameLayout,
                likeCountLayout, discountLayout, subscribeLayout, displayUrlLayout, priceTextLayout
            )

            // A view can have only one parent. The layout is detached from any previous parent
            // before being added to adContainer, because adding it while still attached would
            // throw.
            if (nativeAdLayout?.parent != null) {
                val temp = nativeAdLayout?.parent as ViewGroup
                temp.removeView(nativeAdLayout)
            }
            adContainer?.addView(nativeAdLayout)

            // Clicks are registered before the downloads start, so the ad can be clicked while its
            // images are still loading.
            registerClickableViews(mainImageLayout)
            // Builds a key-to-source map from the queued requests. The downloader returns its
            // results under the same keys.
            if (imageRequests != null && imageRequests?.size != 0) {
                val files: MutableMap<String, String> = HashMap()
                for (key in imageRequests!!.keys) {
                    val b = imageRequests!![key]
                    if (b != null) {
                        files[key] = b.getSourceName()
                    }
                }
                downloadCallback = object : MediaDownloader.DownloadCallback {
                    override fun onDownloadComplete(content: Map<String, MediaDownloader.DownloadResult?>?) {
                        var res = true
                        // Nothing is rendered once the listener has been destroyed
                        if (jioAdViewListener.isDestroyed()) {
                            return
                        }
                        if (imageRequests != null && content != null) {
                            for (key in imageRequests!!.keys) {
                                val b = imageRequests!![key]
                                if (b != null && content.containsKey(
                                        key
                                    )
                                ) {
                                    val result = content[key]
                                    // Bytes are stored on the request and read back from it. A
                                    // missing result, missing content or null bytes mark the
                                    // render as failed, but the loop continues with the other
                                    // keys.
                                    if (result?.content != null) {
                                        b.setImageBytes(result.content as ByteArray)
                                        val bytes = b.getImageBytes()
                                        if (bytes != null && context != null) {
                                            // Requests that use a view group are GIFs. A new
                                            // GifContainer's renderer replaces the group's
                                            // children, then receives the bytes and renders them.
                                            if (b.isUseViewGroup()) {
                                                Logger.debug("isGif")
                                                val view: ViewGroup? = b.viewGroup
                                                if (view != null) {
                                                    val gifContainer = GifContainer(context!!)
                                                    val gifImageView = gifContainer.getRenderer()

                                                    if (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                                                        // Dynamic display GIFs get 5 pixels of padding
                                                        // inside their slot.
                                                        view.setPadding(5, 5, 5, 5)
                                                    }

                                                    // When the icon slot holds the main image, the GIF
                                                    // keeps its own width instead of being stretched to
                                                    // the slot's width.
                                                    if (!iconSlotEnabled) {
                                                        val mParams = ViewGroup.LayoutParams(
                                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                                        )
                                                        view.removeAllViews()
                                                        view.addView(gifImageView as View?, mParams)
                                                    } else {
                                                        val mParams = ViewGroup.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                                        )
                                                        view.removeAllViews()
                                                        view.addView(gifImageView as View?, mParams)
                                                    }
                                                    view.visibility = View.VISIBLE
                                                    gifImageView!!.setGifBytes(bytes)
                                                    gifImageView.render()
                                                }
                                            } else {
                                                Logger.debug("setting bitmap file $key")
                                                // Static images are decoded with sampling down to
                                                // the width and height stored on the request.
                                                val bmp = AdUtils.decodeSampledBitmap(
                                                    bytes, 0,
                                                    bytes.size, b.width, b.height
                                                )
                                                b.imageView!!.setImageBitmap(bmp)
                                            }
                                        } else {
                                            Logger.error("Rendition of image for key $key unsuccessful")
                                            res = false
                                        }
                                    } else {
                                        Logger.error("Rendition of image for key $key unsuccessful")
                                        res = false
                                    }
                                } else {
                                    Logger.error("Rendition of image for key $key unsuccessful")
                                    res = false
                                }
                                // Incremented once per key, whether that key rendered or failed.
                                renderedCount++
                            }
                            // The outcome is reported only when the count matches the number of
                            // files. Example: icon and main image requests give two files. One
                            // callback carrying both keys brings the count to 2, calls
                            // attachTo(adContainer) if both rendered or reports a rendition error
                            // if not, then resets the count.
                            if (eventListener != null && files.size == renderedCount) {
                                if (res) {
                                    eventListener
                                        ?.attachTo(adContainer)
                                } else {
                                    eventListener
                                        ?.setSource("Native ad rendition error")
                                }
                                renderedCount = 0
                            }
                        } else {
                            // A null result map, or pending requests already cleared, is reported
                            // as a rendition error.
                            eventListener?.setSource("Native ad rendition error")
                        }
                    }
                }
                MediaDownloader(
                    context!!,
                    files,
                    "",
                    "",
                    false,
                    JioAds.MediaType.IMAGE,
                    downloadCallback,
                    true,
                    ""
                ).start()
            } else {
                // With no image request queued, nothing is attached. The ad is reported as lacking
                // elements unless eventListener is null, in which case the method simply returns.
                Logger.debug(adView?.adSpotId + " :all the ad image urls are null")
                eventListener ?: return
                eventListener?.setSource("Insufficient elements for Native Ad")
            }
        } catch (e: Exception) {
            Logger.error(AdUtils.stackTraceOf(e))
            eventListener?.setSource("Error while Rendering Ad")
            renderedCount = 0
        }
    }

    /**
     * Fills the optional fields of built-in layouts. An empty value hides the view with GONE, a
     * TextView (or a RatingBar for the rating) receives the value, and a view of the wrong type is
     * only logged. All fields share one try, so an exception skips every field after it. Example:
     * a rating that does not parse as a float leaves price, display URL, subscriber count,
     * discount, likes, brand name and download count untouched.
     */
    private fun renderSecondary(
        publisherRatingTv: View?, ratingBar: View?, downloadCountTv: View?,
        advertiseNameTv: View?, likeCountTv: View?, discountPriceTv: View?,
        subscriberCountTv: View?, displayUrlTv: View?, priceTextTv: View?
    ) {
        try {
            if (publisherRatingTv != null) {
                if (TextUtils.isEmpty(adData!!.publisherRating)) {
                    publisherRatingTv.visibility = View.GONE
                } else {
                    if (publisherRatingTv is TextView) {
                        val publisherRating = adData!!.publisherRating
                        publisherRatingTv.setText(publisherRating)
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.publisherRating() + " must be tagged on a TextView")
                    }
                }
            }
            if (ratingBar != null) {
                if (!TextUtils.isEmpty(adData!!.ratingValue)) {
                    if (ratingBar is RatingBar) {
                        // toFloat throws NumberFormatException for a rating that is not a number,
                        // and the catch at the end of the method handles it.
                        ratingBar.rating = adData?.ratingValue?.toFloat()!!
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.rating() + " must be tagged on a RatingBar")
                    }
                } else {
                    ratingBar.visibility = View.GONE
                }
            }
            if (priceTextTv != null) {
                if (TextUtils.isEmpty(adData?.priceText)) {
                    priceTextTv.visibility = View.GONE
                } else {
                    if (priceTextTv is TextView) {
                        priceTextTv.text = adData?.priceText
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.priceText() + " must be tagged on a TextView")
                    }
                }
            }
            if (displayUrlTv != null) {
                if (TextUtils.isEmpty(adData?.displayUrl)) {
                    displayUrlTv.visibility = View.GONE
                } else {
                    if (displayUrlTv is TextView) {
                        displayUrlTv.text = adData?.displayUrl
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.displayUrl() + " be tagged on a TextView")
                    }
                }
            }
            if (subscriberCountTv != null) {
                // The subscriber count view is filled from subscriberId.
                if (TextUtils.isEmpty(adData?.subscriberId)) {
                    subscriberCountTv.visibility = View.GONE
                } else {
                    if (subscriberCountTv is TextView) {
                        subscriberCountTv.text = adData?.subscriberId
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.subscriberCount() + " must be tagged on a TextView")
                    }
                }
            }
            if (discountPriceTv != null) {
                if (TextUtils.isEmpty(adData?.discountText)) {
                    discountPriceTv.visibility = View.GONE
                } else {
                    if (discountPriceTv is TextView) {
                        discountPriceTv.text = adData?.discountText
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.discount() + " must be tagged on a TextView")
                    }
                }
            }
            if (likeCountTv != null) {
                if (TextUtils.isEmpty(adData?.likesCount)) {
                    likeCountTv.visibility = View.GONE
                } else {
                    if (likeCountTv is TextView) {
                        likeCountTv.text = adData?.likesCount
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.likeCount() + " must be tagged on a TextView")
                    }
                }
            }

            if (advertiseNameTv != null) {
                // The advertiser name view is filled from brandName.
                if (TextUtils.isEmpty(adData?.brandName)) {
                    advertiseNameTv.visibility = View.GONE
                } else {
                    if (advertiseNameTv is TextView) {
                        advertiseNameTv.text = adData?.brandName
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.advertiseName() + " must be tagged on a TextView")
                    }
                }
            }

            if (downloadCountTv != null) {
                if (TextUtils.isEmpty(adData?.downloadCount)) {
                    downloadCountTv.visibility = View.GONE
                } else {
                    if (downloadCountTv is TextView) {
                        downloadCountTv.text = adData?.downloadCount
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.downloadCount() + " must be tagged on a TextView")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(adView?.adSpotId + ": Exception in rendering secondry native elements " + AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Renders into views supplied by the caller. The first argument becomes adContainer, which
     * receives the finished layout, and the second becomes nativeAdLayout, which is searched for
     * ad elements. customLayout keeps whatever value it already had, for example one set by
     * setCustomLayout.
     */
    fun renderWithLayouts(iconLayout: ViewGroup?, mainImageLayout: RelativeLayout?) {
        try {
            nativeAdLayout = mainImageLayout
            adContainer = iconLayout
            renderAdLayout()
        } catch (e: Exception) {
            Logger.error(AdUtils.stackTraceOf(e))
            eventListener?.setSource(e.message)
        }
    }

    /**
     * Focuses the CTA if renderAdLayout found one, otherwise the media layout set by
     * renderCustomLayout. With neither, nothing is focused.
     */
    fun requestCtaFocus() {
        if (ctaButton != null) {
            ctaButton?.requestFocus()
        } else if (mediaLayout != null) {
            mediaLayout?.requestFocus()
        }
    }

    /**
     * Prepares a dynamic display ad. For the UNIFIED_AD pod, it only tags a fresh container by
     * size, registers it and attaches it one second later. Otherwise it uses the ad view's custom
     * container, or inflates the largest built-in layout that fits the parent and sizes it from
     * displayAdSize, and then calls renderNativeAd.
     */
    fun setDynamicDisplayAd() {
        try {
            adContainer = RelativeLayout(context)
            if (adData?.adPodId != null) {
                if (adData?.adPodId.equals("UNIFIED_AD", false)) {
                    // Reads displayAdSize before getDisplayLayoutName is called below, so it
                    // relies on an earlier call having set it. A null or unlisted size is reported
                    // as a wrong ad size.
                    if (displayAdSize == DynamicDisplaySize.SIZE_300x250.getDynamicSize()) {
                        adContainer?.setTag("ContentStream")

                    } else if (displayAdSize == DynamicDisplaySize.SIZE_320x50.getDynamicSize()
                        || displayAdSize == DynamicDisplaySize.SIZE_300x50.getDynamicSize()
                    ) {
                        adContainer?.setTag("Infeed")

                    } else {
                        eventListener?.setSource("Wrong Ad size received")
                    }
                    adData?.registerView(
                        context!!, adView, adContainer, adContainer, null
                    )
                    // Handler() binds to the calling thread's Looper, so this must run on a thread
                    // that has one. Exceptions from attachTo are swallowed.
                    Handler().postDelayed({
                        try {
                            eventListener?.attachTo(adContainer)
                        } catch (ignored: Exception) {
                        }
                    }, 1000)
                    return
                }
            }

            if (context == null || adView?.getParent() !is ViewGroup) {
                Logger.error("Parent of JioAdView is not ViewGroup")
            } else {
                if (adView?.getCustomNativeContainer() == null) {
                    customLayout = false
                    // Starts the size search at 970x250 and falls back to smaller sizes. The
                    // search also leaves displayAdSize at the size it settled on.
                    val layoutName =
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_970x250.getDynamicSize())
                    if (layoutName == "") {
                        eventListener?.setSource("Wrong Ad size received")
                        return
                    }
                    // The layout is resolved by name through getIdentifier and must have a
                    // RelativeLayout root, or the cast throws into the catch.
                    nativeAdLayout = LayoutInflater.from(context)
                        .inflate(
                            context!!.resources.getIdentifier(
                                layoutName, "layout",
                                context?.packageName
                            ), null
                        ) as RelativeLayout
                    Logger.debug("Selected displayAdSize " + displayAdSize)
                    // Example: a displayAdSize of 728x90 gives layout params of dpToPx(728) by
                    // dpToPx(90) pixels.
                    val size = displayAdSize!!.split("x").toTypedArray()
                    val width = size[0]
                    val height = size[1]
                    val layoutParams = ViewGroup.LayoutParams(
                        AdUtils.dpToPx(width.toFloat()),
                        AdUtils.dpToPx(
                            height.toFloat()
                        )
                    )
                    nativeAdLayout!!.layoutParams = layoutParams
                    Logger.debug(
                        adView?.adSpotId +
                                ":layoutName: " + layoutName + ". Display" + " ad width: $width" + ",height: $height"
                    )
                } else {
                    customLayout = true
                    nativeAdLayout = adView?.getCustomNativeContainer()
                    // The custom container is detached here only from a RelativeLayout parent.
                    // renderAdLayout later removes it from any other parent before adding it to
                    // adContainer.
                    if (nativeAdLayout?.parent != null &&
                        nativeAdLayout?.parent is RelativeLayout
                    ) {
                        val relativeLayout =
                            nativeAdLayout?.parent as RelativeLayout
                        relativeLayout.removeView(nativeAdLayout)
                    }
                    // The detach step uses ?., so it is skipped for a null container, which is
                    // then caught by this check.
                    if (nativeAdLayout == null) {
                        eventListener?.setSource("Passed custom layout is not valid")
                        return
                    }
                }
            }
            renderNativeAd()
        } catch (e: Exception) {
            e.printStackTrace()
            eventListener?.setSource(e.message)
        }
    }

    /**
     * Set Native Content Stream Ad
     */
    fun setNativeContentStream() {
        // For content stream ads, nothing happens at all when context is null. UNIFIED_AD pods get
        // a tagged container that is attached after one second. All others render the ad view's
        // custom container or the inflated jio_content_stream layout.
        try {
            if (context != null) {
                adContainer = RelativeLayout(context)
                Logger.debug("${adView?.adSpotId}: Inside setNativeContentStream")
                if (adData?.adPodId != null) {
                    if (adData?.adPodId.equals("UNIFIED_AD", false)) {
                        adContainer?.setTag("ContentStream")
                        adData?.registerView(
                            context!!, adView, adContainer, adContainer, null
                        )
                        Handler().postDelayed({
                            try {
                                eventListener?.attachTo(adContainer)
                            } catch (ignored: Exception) {
                            }
                        }, 1000)
                        return
                    }
                }
                if (adView?.getCustomNativeContainer() == null) {
                    customLayout = false
                    // The built-in layout must have a RelativeLayout root, or the cast throws into
                    // the catch.
                    nativeAdLayout = LayoutInflater.from(context)
                        .inflate(
                            context!!.resources.getIdentifier(
                                "jio_content_stream", "layout", context?.packageName
                            ), null
                        ) as RelativeLayout
                } else {
                    customLayout = true
                    nativeAdLayout = adView?.getCustomNativeContainer()
                    if (nativeAdLayout?.parent != null &&
                        nativeAdLayout?.parent is RelativeLayout
                    ) {
                        val relativeLayout =
                            nativeAdLayout?.parent as RelativeLayout
                        relativeLayout.removeView(nativeAdLayout)
                    }
                    if (nativeAdLayout == null) {
                        eventListener?.setSource("Passed custom layout is not valid")
                        return
                    }
                }
                renderNativeAd()
            }
        } catch (e: Exception) {
            Logger.error(AdUtils.stackTraceOf(e))
            eventListener?.setSource(e.message)
        }
    }

    /**
     * Set Native Infeed Ad
     */
    fun setNativeInfeedAd() {
        // For in-feed ads the flow matches content stream. The built-in layout is
        // jio_in_feed_728x90 on TV devices or device type 4 and jio_in_feed elsewhere.
        try {
            adContainer = RelativeLayout(context)
            Logger.debug("${adView?.adSpotId}: Inside setNativeInfeedAd")
            if (context != null) {
                if (adData?.adPodId != null) {
                    if (adData?.adPodId.equals("UNIFIED_AD", false)) {
                        adContainer?.setTag("Infeed")
                        adData?.registerView(
                            context!!, adView, adContainer, adContainer,
                            null
                        )
                        Handler().postDelayed({
                            try {
                                eventListener?.attachTo(adContainer)
                            } catch (ignored: Exception) {
                            }
                        }, 1000)
                        return
                    }
                }
            }
            // When context is null, control falls to the custom-container branch. That branch
            // fails with the invalid-layout message if no custom container exists.
            if (context != null && adView?.getCustomNativeContainer() == null) {
                customLayout = false
                val XMLLayout: String =
                    if (AdUtils.isTvDevice(context) || AdUtils.getDeviceType(context) == 4) "jio_in_feed_728x90" else "jio_in_feed"
                Logger.info("${adView?.adSpotId}: $XMLLayout")
                nativeAdLayout = LayoutInflater.from(context)
                    .inflate(
                        context!!.resources.getIdentifier(
                            XMLLayout, "layout", context?.packageName
                        ), null
                    ) as RelativeLayout
            } else {
                customLayout = true
                nativeAdLayout = adView?.getCustomNativeContainer()
                if (nativeAdLayout?.parent != null &&
                    nativeAdLayout?.parent is RelativeLayout
                ) {
                    val relativeLayout =
                        nativeAdLayout?.parent as RelativeLayout
                    relativeLayout.removeView(nativeAdLayout)
                }
                if (nativeAdLayout == null) {
                    eventListener?.setSource("Passed custom layout is not valid")
                    return
                }
            }
            renderNativeAd()
        } catch (e: Exception) {
            e.printStackTrace()
            eventListener?.setSource(e.message)
        }
    }

    /**
     * Forwards the cached ad response to adData.
     */
    override fun onSuccess(adCache: AdCache?) {
        adData?.setAdResponse(adCache)
    }

    /**
     * Shows the CTA when playback is first reported and nativeClickUrl is set; this is how a CTA
     * hidden because of the click header becomes visible. Example: setPlaying(false) followed by
     * setPlaying(true) never shows it, because the first call already set ctaVisibilitySet.
     */
    override fun setPlaying(isPlaying: Boolean) {
        if (!ctaVisibilitySet && adData != null) {
            if (isPlaying) {
                if (!TextUtils.isEmpty(adData!!.nativeClickUrl)) {
                    ctaButton?.visibility = View.VISIBLE
                }
            }
            ctaVisibilitySet = true
            Logger.debug("setCtaButtonVisibility() called")
        }
    }

    // Falls back to the next smaller size while the parent is too small for the requested one
    fun getDisplayLayoutName(displayAdSize: String): String {
        // Each call stores its size argument in the displayAdSize field, so after the recursion
        // the field holds the last size tried. The chain is 970x250, 970x90, 728x90, 320x100,
        // 320x50, 300x600, 300x250, 300x50, 160x600. A size is accepted when both of its dp
        // dimensions, converted to pixels, fit the parent's current width and height. If even
        // 160x600 fails, the result is empty and the field stays at 160x600. With no parent, it
        // returns empty without touching the field.
        var layoutName = ""
        if (adView?.getParent() != null) {
            this.displayAdSize = displayAdSize
            // The parent must be a ViewGroup for this cast. Its width and height are 0 until it
            // has been laid out, so if this is called too early nothing fits and the result is
            // empty.
            val parentWidth = (adView?.getParent() as ViewGroup).width
            val parentHeight = (adView?.getParent() as ViewGroup).height
            val displayAd970x250Width: Int = AdUtils.dpToPx(970f)
            val displayAd970x250Height: Int = AdUtils.dpToPx(250f)
            val displayAd728x90_90Height: Int = AdUtils.dpToPx(90f)
            val displayAd728x90_728Width: Int = AdUtils.dpToPx(728f)
            val displayAd970x90_970Width: Int = AdUtils.dpToPx(970f)
            val displayAd300x600_600Height: Int = AdUtils.dpToPx(600f)
            val displayAd300x600_300Width: Int = AdUtils.dpToPx(300f)
            val displayAd300x250_250Height: Int = AdUtils.dpToPx(250f)
            val displayAd300x250_300Width: Int = AdUtils.dpToPx(300f)
            val displayAd300x50_50Height: Int = AdUtils.dpToPx(50f)
            val displayAd320x50_50Height: Int = AdUtils.dpToPx(50f)
            val displayAd300x50_300Width: Int = AdUtils.dpToPx(300f)
            val displayAd320x50_320Width: Int = AdUtils.dpToPx(320f)
            val displayAd320x100_100Height: Int = AdUtils.dpToPx(100f)
            val displayAd320x100_320Width: Int = AdUtils.dpToPx(320f)
            val displayAd160x600_600Height: Int = AdUtils.dpToPx(600f)
            val displayAd160x600_160Width: Int = AdUtils.dpToPx(160f)
            // Example: a parent whose pixel size equals 800 by 300 dp fails 970x250 and 970x90,
            // then accepts 728x90. It returns jio_dynamic_ad_layout and leaves displayAdSize at
            // 728x90. An argument that matches no listed size returns empty.
            when (displayAdSize) {
                DynamicDisplaySize.SIZE_970x250.getDynamicSize() -> {
                    layoutName = if (displayAd970x250Width <= parentWidth &&
                        displayAd970x250Height <= parentHeight
                    ) {
                        "jio_dynamic_ad_layout_970_250"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_970x90.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_970x90.getDynamicSize() -> {
                    layoutName = if (displayAd970x90_970Width <= parentWidth &&
                        displayAd728x90_90Height <= parentHeight
                    ) {
                        "jio_dynamic_ad_layout"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_728x90.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_728x90.getDynamicSize() -> {
                    layoutName = if (displayAd728x90_728Width <= parentWidth &&
                        displayAd728x90_90Height <= parentHeight
                    ) {
                        "jio_dynamic_ad_layout"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_320x100.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_320x100.getDynamicSize() -> {
                    layoutName = if (displayAd320x100_320Width <= parentWidth &&
                        displayAd320x100_100Height <= parentHeight
                    ) {
                        "jio_dynamic_ad_layout_320_100"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_320x50.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_320x50.getDynamicSize() -> {
                    layoutName = if (displayAd320x50_320Width <= parentWidth &&
                        displayAd320x50_50Height <= parentHeight
                    ) {
                        "jio_dynamic_ad_layout"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_300x600.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_300x600.getDynamicSize() -> {
                    layoutName = if (displayAd300x600_300Width <= parentWidth &&
                        displayAd300x600_600Height <= parentHeight
                    ) {
                        "jio_dynamic_ad_layout_300_600"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_300x250.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_300x250.getDynamicSize() -> {
                    // The 300x250 size reuses the content stream layout. The 970x90, 728x90,
                    // 320x50 and 300x50 sizes all share jio_dynamic_ad_layout.
                    layoutName = if (displayAd300x250_300Width <= parentWidth &&
                        displayAd300x250_250Height <= parentHeight
                    ) {
                        "jio_content_stream"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_300x50.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_300x50.getDynamicSize() -> {
                    layoutName = if (displayAd300x50_300Width <= parentWidth &&
                        displayAd300x50_50Height <= parentHeight
                    ) {
                        "jio_dynamic_ad_layout"
                    } else {
                        getDisplayLayoutName(DynamicDisplaySize.SIZE_160x600.getDynamicSize())
                    }
                }

                DynamicDisplaySize.SIZE_160x600.getDynamicSize() -> {
                    if (displayAd160x600_160Width <= parentWidth &&
                        displayAd160x600_600Height <= parentHeight
                    )
                        layoutName = "jio_dynamic_ad_layout_160_600"
                }
            }
        }
        return layoutName
    }

    /**
     * Public wrapper for renderAdLayout that reports the message of any escaping exception through
     * setSource.
     */
    fun renderNativeAd() {
        try {
            renderAdLayout()
        } catch (e: Exception) {
            Logger.error(AdUtils.stackTraceOf(e))
            eventListener?.setSource(e.message)
        }
    }

    /**
     * Renders an ad into a publisher view group, finding its parts by tag. It validates required
     * elements for custom native ads, queues image requests in a local map, collects text in
     * textMap and gathers clickable views, then downloads the images. Applying text, registering
     * clicks, observing visibility and showing the ad view all wait for the download callback and
     * happen only if every image rendered. Missing mandatory parts end it early through
     * reportMissingElement or setSource.
     */
    fun renderCustomLayout(viewGroup: ViewGroup?) {
        try {
            // Becomes true once any clickable ad view is collected. If none is, the title is
            // registered as a fallback click target.
            var primaryRegistrationRequired = false
            val textMap = HashMap<String, String?>()
            viewGroup?.visibility = View.VISIBLE
            val fieldImageMap = HashMap<String, GifLoadRequest?>()
            val viewsForRegistration = ArrayList<View>()

            // custom image
            val customImageContainer = viewGroup?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.customImageLayout())
            val mainImageLayout = viewGroup?.findViewWithTag<ViewGroup>(NativeAdTracker.ViewIdNames.holder.mediaLayout())
            if (mainImageLayout != null) {
                contentGroup = if (mainImageLayout.childCount > 0
                    && mainImageLayout.getChildAt(0) is ViewGroup &&
                    mainImageLayout.getChildAt(0) !is AdUnit
                ) mainImageLayout.getChildAt(0) as ViewGroup else null
            }
            if (adView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
                // Custom native rules: a media layout without a custom image slot needs a main
                // image, and a custom image slot without media needs adSize. A custom image slot
                // without customImageUrl fails only when there is no media layout to fall back to.
                // Native video ads are exempt from all three rules.
                if (customImageContainer == null && mainImageLayout != null) {
                    if (TextUtils.isEmpty(adData?.phoneNumber) && adData?.isNativeVideoAd == false) {
                        reportMissingElement("Main image not available in response")
                        return
                    }
                }
                if (mainImageLayout == null && customImageContainer != null) {
                    if (adData?.adSize == null && adData?.isNativeVideoAd == false) {
                        reportMissingElement("Custom size not set to render custom image")
                        return
                    }
                }
                if (customImageContainer != null) {
                    if (adData?.customImageUrl == null && adData?.isNativeVideoAd == false) {
                        if (mainImageLayout == null) {
                            reportMissingElement("Requested size not available in response")
                            return
                        } else {
                            Logger
                                .debug("${adView?.adSpotId}: Custom size invalid, so ignoring custom image")
                        }
                    }
                }
            }

            if (customImageContainer != null) {
                if (customImageContainer !is ViewGroup) {
                    Logger
                        .error("${adView?.adSpotId}: jio_native_custom_image_layout must be tagged on a ViewGroup")
                }
            }
            // A custom image tag on a view that is not a ViewGroup is logged and then ignored.
            val customImageView =
                if (customImageContainer is ViewGroup) customImageContainer else null
            if (customImageView != null) {
                if (adData != null) {
                    val customImageUrl: String?
                    if (adData!!.customImageUrl != null) {
                        customImageUrl = adData?.customImageUrl
                        if (customImageUrl != null && !TextUtils.isEmpty(customImageUrl)) {
                            Logger
                                .debug("${adView?.adSpotId}: custom Image URL=$customImageUrl")
                            val fileNameForCustomImage =
                                AdUtils.getFileName(URL(customImageUrl).path)
                            Logger.debug(
                                "${adView?.adSpotId}: Custom image File name = $fileNameForCustomImage"
                            )
                            if (!TextUtils.isEmpty(fileNameForCustomImage) && fileNameForCustomImage!!
                                    .lowercase(Locale.getDefault()).endsWith(".gif")
                            ) {
                                Logger.debug(
                                    "${adView?.adSpotId}: Custom Image URL is in GIF Format"
                                )
                                // Custom images are requested at the main image size from init,
                                // 320 by 200 unless adSize overrides it.
                                fieldImageMap["customImageByteArray"] = GifLoadRequest(
                                    customImageUrl, customImageView,
                                    mainImageWidth, mainImageHeight, true
                                )
                            } else {
                                val imageView = ImageView(context)
                                imageView.adjustViewBounds = true
                                imageView.scaleType = ImageView.ScaleType.FIT_XY
                                val params = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                customImageView.removeAllViews()
                                customImageView.addView(imageView, params)
                                customImageView.visibility = View.VISIBLE
                                fieldImageMap["customImageByteArray"] =
                                    GifLoadRequest(
                                        customImageUrl, imageView, mainImageWidth,
                                        mainImageHeight, false
                                    )
                            }
                            // Only views the publisher's layout already marks as clickable are
                            // collected for click registration.
                            if (customImageView.isClickable) {
                                viewsForRegistration.add(customImageView)
                                primaryRegistrationRequired = true
                            }
                        } else {
                            customImageView.visibility = View.GONE
                        }
                    } else {
                        customImageView.visibility = View.GONE
                    }
                } else {
                    customImageView.visibility = View.GONE
                }
            }

            // icon
            val imageContainer = viewGroup?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.iconLayout())
            var imageView: ViewGroup? = null
            if (imageContainer != null) {
                if (imageContainer is ViewGroup) {
                    imageView = imageContainer
                } else {
                    Logger
                        .error("${adView?.adSpotId}: jio_native_icon_layout must be tagged on a ViewGroup")
                }
            }
            if (imageView != null && adData != null) {
                val imgURL = adData!!.adIconUrl
                if (!TextUtils.isEmpty(imgURL)) {
                    Logger
                        .debug("${adView?.adSpotId}: icon URL=$imgURL")
                    val fileNameForImage = AdUtils.getFileName(URL(imgURL).path)
                    Logger.debug(
                        "${adView?.adSpotId}: Icon image file name = $fileNameForImage"
                    )
                    if (!TextUtils.isEmpty(fileNameForImage) && fileNameForImage!!
                            .lowercase(Locale.getDefault()).endsWith(".gif")
                    ) {
                        Logger.debug("${adView?.adSpotId}: Icon URL is in GIF Format")
                        // Icons in custom layouts are requested at 80 by 80.
                        fieldImageMap["iconByteArray"] =
                            GifLoadRequest(imgURL, imageView, 80, 80, true)
                    } else {
                        val imageView1 = ImageView(context)
                        val params = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        imageView.removeAllViews()
                        imageView.addView(imageView1, params)
                        imageView.visibility = View.VISIBLE
                        fieldImageMap["iconByteArray"] =
                            GifLoadRequest(imgURL, imageView1, 80, 80, false)
                    }
                    if (imageView.isClickable) {
                        viewsForRegistration.add(imageView)
                        primaryRegistrationRequired = true
                    }
                } else {
                    // Without an icon URL, one of five bundled icons is picked at random. Any
                    // failure here is swallowed and leaves the icon slot as it was.
                    try {
                        val res = intArrayOf(
                            AdDrawables.defaultIcon1,
                            AdDrawables.defaultIcon2,
                            AdDrawables.defaultIcon3,
                            AdDrawables.defaultIcon4,
                            AdDrawables.defaultIcon5
                        )
                        val imageView1 = ImageView(context)
                        // nextInt(res.size) returns 0 to 4, one index per drawable.
                        val randomNumber = Random().nextInt(res.size)
                        imageView1.setImageResource(res[randomNumber])
                        Logger.debug("${adView?.adSpotId}: Showing random icon")
                        imageView1.scaleType = ImageView.ScaleType.FIT_CENTER
                        imageView1.visibility = View.VISIBLE
                        val params = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        imageView.removeAllViews()
                        imageView.addView(imageView1, params)
                        imageView.visibility = View.VISIBLE
                        // A new ImageView is not clickable by default, so this branch adds nothing
                        // unless clickability is set elsewhere.
                        if (imageView1.isClickable) {
                            try {
                                viewsForRegistration.add(imageView1)
                            } catch (ignored: Exception) {
                            }
                            primaryRegistrationRequired = true
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

            // Title
            val textContainer2 = viewGroup?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.title())
            var titleTv: TextView? = null
            if (textContainer2 != null) {
                if (textContainer2 is TextView) {
                    titleTv = textContainer2
                } else {
                    Logger
                        .error("${adView?.adSpotId}: jio_native_title must be tagged on a TextView")
                }
            }

            if (titleTv != null) {
                // The title text is not set here. It waits in textMap under NativeTitle until
                // renderTextElements runs after the downloads. A title view with no headline
                // aborts the render.
                if (adData != null && adData!!.adHeadline != null) {
                    textMap["NativeTitle"] = adData?.adHeadline
                    if (titleTv.isClickable) {
                        viewsForRegistration.add(titleTv)
                        primaryRegistrationRequired = true
                    }
                } else {
                    eventListener?.setSource("Title Element is Absent in Ad")
                    return
                }
            }

            // Description
            val descContainer = viewGroup?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.description())
            var desTextView: TextView? = null
            if (descContainer != null) {
                if (descContainer is TextView) {
                    desTextView = descContainer
                } else {
                    Logger
                        .error("${adView?.adSpotId}: jio_native_description must be tagged on a TextView")
                }
            }
            if (desTextView != null) {
                // A description view with no advertiserName aborts the render. Otherwise the text
                // waits in textMap under NativeDescription.
                if (adData != null && adData!!.advertiserName != null) {
                    textMap["NativeDescription"] = adData?.advertiserName
                    if (desTextView.isClickable) {
                        viewsForRegistration.add(desTextView)
                        primaryRegistrationRequired = true
                    }
                } else {
                    eventListener?.setSource("Ad Description is Absent in Ad")
                    return
                }
            }

            // cta
            val cta = viewGroup?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.cta())
            var ctaTextView: TextView? = null
            if (cta != null) {
                // Button is a TextView subclass, so the cast below holds for both accepted types.
                if (cta is Button || cta is TextView) {
                    ctaTextView = cta as TextView?
                } else {
                    Logger
                        .error("${adView?.adSpotId}: jio_native_cta must be tagged on a Button")
                }
            }
            if (ctaTextView != null) {
                if (TextUtils.isEmpty(adData?.resolveClickUrl())) {
                    ctaTextView.visibility = View.INVISIBLE
                } else {
                    // Removes any touch listener already set on the CTA view.
                    ctaTextView.setOnTouchListener(null)
                    if (!TextUtils.isEmpty(adData!!.ctaText)) {
                        ctaTextView.visibility = View.VISIBLE
                        textMap["NativeCTA"] = adData?.ctaText
                        if (ctaTextView.isClickable) {
                            viewsForRegistration.add(ctaTextView)
                            primaryRegistrationRequired = true
                        }
                    } else {
                        // The Click fallback is set both directly and in textMap, so the label
                        // shows even before renderTextElements runs.
                        ctaTextView.text = "Click"
                        textMap["NativeCTA"] = "Click"
                        if (ctaTextView.isClickable) {
                            viewsForRegistration.add(ctaTextView)
                            primaryRegistrationRequired = true
                        }
                    }
                }
            }

            // These secondary fields are looked up in nativeAdLayout, not in viewGroup, so they
            // are found only when nativeAdLayout contains them.
            val publisherHeadline = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.publisherRating())
            val ratingBar = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.rating())
            val downloadCount = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.downloadCount())
            val advertiseName = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.advertiseName())
            val likeCount = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.likeCount())
            val discountText = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.discount())
            val subscriberCount = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.subscriberCount())
            val displayUrl = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.displayUrl())
            val textContainer5 = nativeAdLayout
                ?.findViewWithTag<View?>(NativeAdTracker.ViewIdNames.holder.priceText())

            renderCustomFields(
                publisherHeadline, ratingBar, downloadCount, advertiseName,
                likeCount, discountText, subscriberCount, displayUrl, textContainer5
            )

            //main image
            val mainImageContainer = viewGroup?.findViewWithTag<View>(NativeAdTracker.ViewIdNames.holder.mediaLayout())
            if (mainImageContainer != null) {
                if (mainImageContainer is RelativeLayout) {
                    mediaLayout = mainImageContainer
                } else {
                    Logger.error(
                        "${adView?.adSpotId}: jio_native_media_layout must be tagged on a RelativeLayout"
                    )
                }
            }

            if (mediaLayout != null && adData != null) {
                Logger.debug("${adView?.adSpotId}: Attaching Image to Media layout")
                val mainImageURL = adData!!.phoneNumber
                if (!TextUtils.isEmpty(mainImageURL)) {
                    Logger.debug("${adView?.adSpotId}: Main URL=$mainImageURL")
                    val fileNameForImage =
                        AdUtils.getFileName(URL(mainImageURL).path)
                    Logger.debug("${adView?.adSpotId}: File name = $fileNameForImage")
                    if (!TextUtils.isEmpty(fileNameForImage) && fileNameForImage!!
                            .lowercase(Locale.getDefault()).endsWith(".gif")
                    ) {
                        Logger.debug("${adView?.adSpotId}: Main Image URL is in GIF Format")
                        // measuredWidth and measuredHeight come from the last measure pass, and
                        // are 0 if the media layout has not been measured yet.
                        fieldImageMap["mainImageByteArray"] = GifLoadRequest(
                            mainImageURL, mediaLayout!!,
                            mediaLayout!!.measuredWidth, mediaLayout!!.measuredHeight, true
                        )
                    } else {
                        val imageView1 = ImageView(context)
                        val params = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        mediaLayout!!.removeAllViews()
                        mediaLayout!!.addView(imageView1, params)
                        mediaLayout!!.visibility = View.VISIBLE
                        fieldImageMap["mainImageByteArray"] =
                            GifLoadRequest(
                                mainImageURL, imageView1,
                                mediaLayout!!.measuredWidth, mediaLayout!!.measuredHeight, false
                            )
                    }
                } else if (adData?.customImageUrl == null && adData?.isNativeVideoAd == false) {
                    reportMissingElement("Main image is not available in the response")
                    return
                }
                // The media layout is registered when it is clickable, even if it received no
                // image.
                if (mediaLayout!!.isClickable) {
                    viewsForRegistration.add(mediaLayout!!)
                    primaryRegistrationRequired = true
                }
            }

            // The fallback title is registered even though the layout does not mark it clickable.
            // This gives the ad at least one click target whenever a title view exists.
            if (!primaryRegistrationRequired && titleTv != null) {
                Logger.debug("${adView?.adSpotId}: Making TitleView Clickable")
                viewsForRegistration.add(titleTv)
            }
            val disclaimer = viewGroup?.findViewWithTag<TextView>(NativeAdTracker.ViewIdNames.holder.disclaimer())
            disclaimer?.visibility = View.GONE
            // Keys here are customImageByteArray, iconByteArray and mainImageByteArray, matching
            // the result keys the callback looks up.
            val files: MutableMap<String, String> = HashMap()
            for (key in fieldImageMap.keys) {
                val b = fieldImageMap[key]
                if (b != null) {
                    files[key] = b.getSourceName()
                }
            }
            val finalViewsForRegistration = viewsForRegistration
            renderCallback = object : MediaDownloader.DownloadCallback {
                override fun onDownloadComplete(content: Map<String, MediaDownloader.DownloadResult?>?) {
                    var res = true
                    // Nothing is rendered once the listener has been destroyed
                    if (jioAdViewListener.isDestroyed()) {
                        return
                    }
                    if (content != null) {
                        // Any key that is missing from the result, or has null content, content
                        // that is not a ByteArray, or null stored bytes, sets res to false and
                        // moves on. The remaining images still render.
                        for (key in fieldImageMap.keys) {
                            val b = fieldImageMap[key]
                            if (b != null && content.containsKey(key)) {
                                val contentDownloaded =
                                    if (content[key] != null) content[key]!!.content else null
                                if (contentDownloaded == null || content[key]!!.content !is ByteArray) {
                                    res = false
                                    continue
                                }
                                val imgBytes = content[key]!!
                                    .content as ByteArray
                                b.setImageBytes(imgBytes)
                                val bytes = b.getImageBytes()
                                if (bytes == null || context == null) {
                                    res = false
                                    continue
                                }
                                if (b.isUseViewGroup()) {
                                    Logger.debug("isGif")
                                    val view = b.viewGroup
                                    if (view != null) {
                                        val gifContainer = GifContainer(context!!)
                                        val gifImageView = gifContainer.getRenderer()
                                        // GIF renderers here always take MATCH_PARENT width and
                                        // WRAP_CONTENT height, with no special case for the icon
                                        // slot.
                                        if (gifImageView != null) {
                                            val mParams = ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                            )
                                            view.removeAllViews()
                                            view.addView(gifImageView as View, mParams)
                                            view.visibility = View.VISIBLE
                                            gifImageView.setGifBytes(bytes)
                                            gifImageView.render()
                                        }
                                    }
                                } else {
                                    Logger.debug("setting bitmap file: $key")
                                    val bmp = AdUtils.decodeSampledBitmap(
                                        bytes, 0,
                                        bytes.size, b.width, b.height
                                    )
                                    if (b.imageView != null) b.imageView!!.setImageBitmap(bmp)
                                }
                            } else {
                                res = false
                            }
                        }
                        // Applying text, registering clicks, observing visibility and showing the
                        // ad view all depend on eventListener being set. With no listener, a
                        // successful download changes nothing beyond the images.
                        if (eventListener != null) {
                            if (res) {
                                Logger
                                    .debug("${adView?.adSpotId}: file downloaded Successfully")
                                // Text is applied only after every image succeeded. The collected
                                // views are then registered, with viewGroup passed as both layout
                                // arguments.
                                renderTextElements(viewGroup, textMap)
                                adData?.registerView(
                                    context!!, adView,
                                    viewGroup, viewGroup,
                                    finalViewsForRegistration
                                )
                                adData?.attachVisibilityObserver(viewGroup)
                                adView?.setVisibility(View.VISIBLE)
                            } else {
                                eventListener
                                    ?.setSource("Native ad rendition error")
                            }
                        }
                    } else {
                        eventListener?.setSource("Native ad rendition error")
                    }
                }
            }
            // Unlike renderAdLayout, no counter is kept here, so a single callback decides the
            // outcome.
            MediaDownloader(
                context!!,
                files,
                "",
                "",
                false,
                JioAds.MediaType.IMAGE,
                renderCallback,
                true,
                ""
            ).start()
        } catch (e: Exception) {
            e.printStackTrace()
            eventListener?.setSource(e.message)
        }
    }

    /**
     * Follows the same field rules as renderSecondary, except that empty values use INVISIBLE so
     * custom layouts keep their spacing. All fields share one try, so an exception in one field
     * skips the fields after it.
     */
    private fun renderCustomFields(
        publisherHeadline: View?, ratingBar: View?, downloadCount: View?,
        advertiseName: View?, likeCount: View?, discountText: View?,
        subscriberCount: View?, displayUrl: View?, textContainer5: View?
    ) {
        try {
            if (publisherHeadline != null && adData != null) {
                if (TextUtils.isEmpty(adData!!.publisherRating)) {
                    publisherHeadline.visibility = View.INVISIBLE
                } else if (publisherHeadline is TextView) {
                    publisherHeadline.text = adData!!.publisherRating
                } else {
                    Logger
                        .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.publisherRating() + " must be tagged on a TextView")
                }
            }
            if (ratingBar != null && adData != null) {
                if (!TextUtils.isEmpty(adData!!.ratingValue)) {
                    if (ratingBar is RatingBar) {
                        ratingBar.rating = if (!TextUtils.isEmpty(adData?.ratingValue)) {
                            adData?.ratingValue!!.toFloat()
                        } else {
                            0.0f
                        }
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.rating() + " must be tagged on a RatingBar")
                    }
                } else {
                    ratingBar.visibility = View.INVISIBLE
                }
            }
            if (textContainer5 != null) {
                if (!TextUtils.isEmpty(adData?.priceText)) {
                    if (textContainer5 is TextView) {
                        textContainer5.text = adData?.priceText
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.priceText() + " must be tagged on a TextView")
                    }
                } else {
                    textContainer5.visibility = View.INVISIBLE
                }
            }
            if (displayUrl != null) {
                if (!TextUtils.isEmpty(adData?.displayUrl)) {
                    if (displayUrl is TextView) {
                        displayUrl.text = adData?.displayUrl
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.displayUrl() + " be tagged on a TextView")
                    }
                } else {
                    displayUrl.visibility = View.INVISIBLE
                }
            }
            if (subscriberCount != null) {
                if (!TextUtils.isEmpty(adData?.subscriberId)) {
                    if (subscriberCount is TextView) {
                        subscriberCount.text = adData?.subscriberId
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.subscriberCount() + " must be tagged on a TextView")
                    }
                } else {
                    subscriberCount.visibility = View.INVISIBLE
                }
            }
            if (discountText != null) {
                if (!TextUtils.isEmpty(adData?.discountText)) {
                    if (discountText is TextView) {
                        discountText.text = adData?.discountText
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.discount() + " must be tagged on a TextView")
                    }
                } else {
                    discountText.visibility = View.INVISIBLE
                }
            }
            if (likeCount != null) {
                if (!TextUtils.isEmpty(adData?.likesCount)) {
                    if (likeCount is TextView) {
                        likeCount.text = adData?.likesCount
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.likeCount() + " must be tagged on a TextView")
                    }
                } else {
                    likeCount.visibility = View.INVISIBLE
                }
            }
            if (advertiseName != null) {
                if (!TextUtils.isEmpty(adData?.brandName)) {
                    if (advertiseName is TextView) {
                        advertiseName.text = adData?.brandName
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.advertiseName() + " must be tagged on a TextView")
                    }
                } else {
                    advertiseName.visibility = View.INVISIBLE
                }
            }
            if (downloadCount != null) {
                if (!TextUtils.isEmpty(adData?.downloadCount)) {
                    if (downloadCount is TextView) {
                        downloadCount.text = adData?.downloadCount
                    } else {
                        Logger
                            .error(adView?.adSpotId + ": " + NativeAdTracker.ViewIdNames.holder.downloadCount() + " must be tagged on a TextView")
                    }
                } else {
                    downloadCount.visibility = View.INVISIBLE
                }
            }
        } catch (e: Exception) {
            Logger.error(adView?.adSpotId + ": Exception in rendering secondry native elements " + AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Reports a mandatory-parameter-missing error with the given description through the ad view's
     * failure callback, then hides the ad view. The render methods return right after calling it.
     */
    fun reportMissingElement(error: String) {
        val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING)
        jioAdError.setErrorDescription(error)
        adView?.adFailedToLoad(jioAdError, false, null, null, null, null)
        adView?.setVisibility(View.GONE)
    }

    /**
     * Drops references to the context, data, views, listener and download callbacks. Afterwards,
     * methods that use ?. on these fields do nothing, while paths that use !! on them would throw.
     * The click fields, displayAdSize, the counters and jioAdViewListener are kept.
     */
    fun release() {
        Logger.debug("Inside onDestroy of JioNativeAdController")
        adData = null
        adView = null
        eventListener = null
        context = null
        imageRequests = null
        nativeAdLayout = null
        ctaButton = null
        adContainer = null
        mediaLayout = null
        renderCallback = null
        downloadCallback = null
    }

    override fun onStart2() {
        // Fires adData's impressions when this callback arrives.
        adData?.fireImpressions()
    }

    /**
     * The set*Ad entry points overwrite this flag, so it lasts only for renderWithLayouts and
     * direct renderNativeAd calls.
     */
    fun setCustomLayout(customLayout: Boolean) {
        this.customLayout = customLayout
    }

    /**
     * Null until a render has found a ViewGroup child in the media layout.
     */
    fun getContentGroup(): ViewGroup? {
        return contentGroup
    }
}
