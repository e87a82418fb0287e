/*
 * Shows an HTML interstitial ad inside a host activity, using the ad view and ad listener read
 * from the current ad session when the object is built. createView inflates the layout and embeds
 * a web view. A non-empty impression header reuses the web view from WebViewControllerContainer
 * and runs that script at once; otherwise the HTML is loaded and the work waits for a load
 * callback. Both paths then set up a close control, which counts down skipSeconds first when it is
 * nonzero. finishAd closes the host, clears every reference and releases the container, so no
 * other method does anything useful after it.
 */
package ads.htmlcard

import ad.controller.AdSessionManager
import core.AdController
import ad.webview.AdWebView
import ad.webview.WebViewControllerContainer
import ads.nativead.NativeAdTracker
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.logging.AdUtils
import app.logging.Logger
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity
import com.galsavik.jioads.util.Constants

/**
 * context is a nullable var because finishAd clears it, and each later method checks it before
 * use.
 */
class HtmlInterstitialCard(
    private var context: Context?,
    private val htmlContent: String,
    private val skipSeconds: Int,
    private val allowCompanion: Boolean
) {
    private var adView: JioAdView? = null
    private var ad: AdController? = null
    private var webView: AdWebView? = null
    private var interstitialView: View? = null
    private var impressionScript: String? = null
    private var closeAdView: TextView? = null
    private var skipAdView: TextView? = null
    /**
     * Assigned only in createView, and again on device type 4, when a close view exists;
     * setupCloseAdView reads all four entries, which is safe only because setupSkipButton returns
     * early when closeAdView is null.
     */
    private lateinit var skipAdDrawables: Array<Drawable?>
    /**
     * Template for the countdown: a "SKIP_COUNTER" token in it is replaced by the seconds left.
     */
    private var skipCounterText: String? = null


    init {
        // Runs before createView, so ad and adView hold whatever the session held at construction
        // time; a null session leaves both null and turns every ad callback below into a no-op.
        initAdData()
    }

    fun finishAd() {
        Logger.logger.debug("Inside finishAd of JioInterstitialHTMLCard")
        // Only the two known activity types are closed; for any other context the references below
        // are still cleared.
        when (context) {
            is JioVastInterstitialActivity -> {
                (context as JioVastInterstitialActivity).closeVastAd()
            }
            is JioInterstitalAdActivity -> {
                (context as JioInterstitalAdActivity).closeAd()
            }
        }
        ad = null
        adView = null
        webView = null
        context = null
        // Release happens on both rendering paths, including when this object created its own
        // AdWebView.
        WebViewControllerContainer.getInstance().release()
    }

    fun dispatchTouch(e: MotionEvent) {
        // Does nothing before createView or after finishAd, since webView is null then.
        webView?.dispatchTouchEvent(e)
    }

    fun createView(): View? {
        // Returns null when finishAd has already cleared the context or resources are unavailable.
        val ctx = context ?: return null
        ctx.resources ?: return null

        val inflater = LayoutInflater.from(ctx)
        // Device type 4 uses the set-top box layout
        interstitialView = if (AdUtils.getDeviceType(ctx) == 4) {
            inflater.inflate(
                ctx.resources.getIdentifier(
                    "jio_html_interstitial_stb_layout", "layout", context?.packageName
                ), null
            )
        } else {
            inflater.inflate(
                ctx.resources.getIdentifier("jio_html_interstitial_layout", "layout", context?.packageName),
                null
            )
        }
        // The layout stays hidden until the web view is attached, then both become visible
        // together.
        interstitialView?.visibility = View.INVISIBLE

        val parentContainer = interstitialView?.findViewById<ViewGroup>(
            ctx.resources.getIdentifier("jio_interstitial_html", "id", context?.packageName)
        )

        closeAdView = interstitialView?.findViewWithTag(NativeAdTracker.ViewIdNames.holder.getCloseAdTag())
        // The close view's icons and text are captured and the text cleared, so the countdown can
        // use the text as a template and setupCloseAdView can bring the icons back later.
        closeAdView?.let { view ->
            skipAdDrawables = view.compoundDrawables
            skipCounterText = view.text.toString()
            view.text = ""
        }

        impressionScript = ad?.getViewController()?.getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_IM)
        // A non-empty impression header selects the web view held by the shared container;
        // otherwise a new AdWebView is created for the HTML content.
        webView = when {
            !TextUtils.isEmpty(impressionScript) -> {
                WebViewControllerContainer.getInstance().getHandler()
            }
            context != null -> {
                AdWebView(ctx, ad, allowCompanion)
            }
            else -> null
        }

        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView?.layoutParams = lp
        webView?.adView = adView

        parentContainer?.addView(webView)
        webView?.visibility = View.VISIBLE
        interstitialView?.visibility = View.VISIBLE

        // On the impression path the ad counts as already loaded: render and show are reported,
        // the frequency cap is bumped with "i", the impression script runs, and loading is
        // cleared, all without a load callback.
        if (!TextUtils.isEmpty(impressionScript)) {
            setupSkipButton()

            if (context is JioInterstitalAdActivity) {
                (context as JioInterstitalAdActivity).removeProgressBar()
            }
            ad?.getViewController()?.apply {
                addFcapCount(ad?.getViewController()?.campaignId, "i")
            }
            ad?.onAdRendered()
            ad?.onAdShown()
            ad?.getViewController()?.incrementLocalAdCounter()

            fireImpression()

            ad?.setAdLoading(false)
            ad?.getViewController()?.updateAdInfo()

        } else {
            // On the HTML path the same bookkeeping waits for the listener, minus onAdRendered,
            // onAdShown and the impression script.
            webView?.loadHtmlAd(htmlContent, object : AdWebView.CompanionAdListener {
                override fun onError(error: String?) {
                    // Drops callbacks that arrive after finishAd nulled ad or after the ad was
                    // released.
                    if (ad == null || ad?.isReleased() == true) return

                    Logger.logger.error("${adView?.adSpotId}: Error while showing companion ad so showing default companion.Error: $error")
                    // The failed web view is dropped and only JioInterstitalAdActivity is asked to
                    // load its default companion.
                    webView = null

                    context?.let {
                        if (it is JioInterstitalAdActivity) {
                            it.loadDefaultCompanion()
                        }
                    }
                }

                override fun onAdLoaded() {
                    if (ad == null || ad?.isReleased() == true) return

                    setupSkipButton()

                    if (context is JioInterstitalAdActivity) {
                        (context as JioInterstitalAdActivity).removeProgressBar()
                    }
                    ad?.getViewController()?.apply {
                        addFcapCount(ad?.getViewController()?.campaignId, "i")
                    }
                    ad?.getViewController()?.incrementLocalAdCounter()

                    ad?.setAdLoading(false)
                    ad?.getViewController()?.updateAdInfo()
                }
            })
        }
        return interstitialView
    }

    private fun setupSkipButton() {
        val ctx = context ?: return

        if (ad == null || ad?.isReleased() == true) return
        if (ctx.resources == null || closeAdView == null) return

        // On device type 4 a back-arrow icon is set at the end of the close view, and the view is
        // moved from the parent's end to its start.
        if (AdUtils.getDeviceType(ctx) == 4) {
            val placeholderId =
                ctx.resources.getIdentifier("jio_back_arrow", "drawable", context?.packageName)

            val placeholderDrawable =
                ResourcesCompat.getDrawable(ctx.resources, placeholderId, null)
            placeholderDrawable?.let { pd ->
                val h = pd.intrinsicHeight
                val w = pd.intrinsicWidth

                pd.setBounds(0, 0, w, h)
                closeAdView?.setCompoundDrawables(null, null, pd, null)
            }
            // Re-captured so that setupCloseAdView restores the back arrow rather than the icons
            // found in createView.
            skipAdDrawables = closeAdView!!.compoundDrawables
            // skipAdView is looked up only here, so it stays null on other device types.
            skipAdView = interstitialView?.findViewWithTag(NativeAdTracker.ViewIdNames.holder.getSkipAdTag())
            val rulesParams = closeAdView!!.layoutParams as RelativeLayout.LayoutParams
            rulesParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            rulesParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            closeAdView?.layoutParams = rulesParams
        }

        // Zero seconds shows the clickable close control at once; otherwise icons are hidden and
        // back is disabled until the countdown ends.
        if (skipSeconds == 0) {
            setupCloseAdView()
        } else {
            closeAdView?.setCompoundDrawables(null, null, null, null)
            // One extra second lets the first tick show the full count: with skipSeconds 5 the
            // timer runs 6000 ms, and its first tick, slightly under 6000 ms, shows 5.
            val skipSecondsCloned = skipSeconds + 1
            if (context is JioInterstitalAdActivity) {
                (context as JioInterstitalAdActivity).disableBack()
            }
            object : CountDownTimer((skipSecondsCloned * 1000).toLong(), 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: "Skip in SKIP_COUNTER" shows "Skip in 3", "Skip" shows "Skip 3",
                    // and an empty template shows just "3".
                    val remainingSeconds = if (!skipCounterText.isNullOrEmpty()) {
                        if (skipCounterText!!.contains("SKIP_COUNTER")) {
                            skipCounterText!!.replace(
                                "SKIP_COUNTER",
                                (millisUntilFinished / 1000).toString()
                            )
                        } else {
                            skipCounterText + " " + millisUntilFinished / 1000
                        }
                    } else {
                        ((millisUntilFinished / 1000).toString())
                    }

                    closeAdView!!.text = remainingSeconds
                    // When the displayed count reaches 0, the control switches to close straight
                    // away instead of waiting for the timer to end.
                    if ((millisUntilFinished / 1000).toInt() == 0) {
                        onFinish()
                    }
                }

                override fun onFinish() {
                    // Skips re-enabling back and the close control when the ad was cleared or
                    // released during the countdown.
                    if (ad == null || ad?.isReleased() == true) {
                        return
                    } else {
                        if (context is JioInterstitalAdActivity) {
                            (context as JioInterstitalAdActivity).enableBack()
                        }
                        ad?.onSkipAvailable()
                        setupCloseAdView()
                    }
                }
            }.start()
        }

        // The close view is shown during the countdown as well, carrying the counter text.
        closeAdView?.visibility = View.VISIBLE
        closeAdView?.bringToFront()
    }

    private fun setupCloseAdView() {
        closeAdView?.text = ""
        // Restores the captured icons, each resized to a 32 dp square; null entries stay null.
        closeAdView?.setCompoundDrawables(
            sizeDrawable(skipAdDrawables[0]),
            sizeDrawable(skipAdDrawables[1]),
            sizeDrawable(skipAdDrawables[2]),
            sizeDrawable(skipAdDrawables[3])
        )

        closeAdView?.visibility = View.VISIBLE
        closeAdView?.isFocusable = true
        // Gaining focus hands over to the skip view, which is how the remote focus reaches a
        // clickable skip.
        closeAdView?.setOnFocusChangeListener { closeAdView, hasFocus ->
            onCloseAdFocusChanged(closeAdView, hasFocus)
        }
        closeAdView?.setOnClickListener { onCloseAdClicked(it) }
        closeAdView?.bringToFront()
    }

    private fun sizeDrawable(drawable: Drawable?): Drawable? {
        // Sets the bounds on the given instance and returns that same instance.
        drawable?.setBounds(0, 0, AdUtils.dpToPx(32f), AdUtils.dpToPx(32f))

        return drawable
    }

    private fun onSkipClicked(view: View?) {
        finishAd()
    }

    private fun onCloseAdFocusChanged(v: View?, hasFocus: Boolean) {
        // Hides the close view and moves focus to the skip view; onSkipFocusChanged undoes this
        // when the skip view loses focus, so the two views toggle.
        if (hasFocus) {
            closeAdView?.visibility = View.GONE
            skipAdView?.visibility = View.VISIBLE
            skipAdView?.setOnFocusChangeListener { skipAdView, hasFocus2 ->
                onSkipFocusChanged(skipAdView, hasFocus2)
            }
            skipAdView?.setOnClickListener { onSkipClicked(it) }
            skipAdView?.requestFocus()
            skipAdView?.bringToFront()
        }
    }

    private fun onSkipFocusChanged(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            skipAdView?.visibility = View.GONE
            closeAdView?.visibility = View.VISIBLE
        }
    }

    private fun onCloseAdClicked(view: View?) {
        finishAd()
    }

    private fun fireImpression() {
        // Any exception from running the script is discarded, so a failed impression does not
        // interrupt rendering.
        try {
            Logger.logger.debug("impressionHeader: $impressionScript")

            if (impressionScript != null) {
                webView?.evaluateJavascript(impressionScript!!, null)
            }

        } catch (ex: Exception) {

        }
    }

    private fun initAdData() {
        // Only reads the session; nothing here registers this card with it.
        val session = AdSessionManager.holder.getInstance()

        adView = session?.getAdView()
        ad = session?.getAdListener()
    }
}
