/*
 * Shows a web page named by the intent's "url" extra in a full-screen WebView, with the
 * "page_name" extra as the toolbar title. onCreate sets the layout, then initViews looks up the
 * views and reads the extras, then setupWebView configures the WebView and starts loading. A
 * progress bar is shown while the page loads and hidden once it has finished. Tapping either the
 * back icon or the back button closes the activity.
 */
package com.galsavik.digitalsignageTv.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import app.drarenex.AppUtils
import com.galsavik.digitalsignageTv.R

class TermsAndPrivacyActivity : AppCompatActivity(), View.OnClickListener {
    private var webView: WebView? = null
    private var pageUrl: String? = null
    private var progressBar: ProgressBar? = null
    private var backIcon: ImageView? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null

    fun initViews() {
        pageUrl = intent.getStringExtra("url")
        webView = findViewById(R.id.webView)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        backIcon = findViewById(R.id.ivBack)
        backButton = findViewById(R.id.btnBack)
        backIcon?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        // Throws if ivBack is missing or has no background. The drawable is wrapped and mutated
        // first so the white tint applies only to this icon's copy of the background.
        val wrappedDrawable = DrawableCompat.wrap(backIcon!!.background).mutate()
        DrawableCompat.setTint(wrappedDrawable, resources.getColor(R.color.white))
        titleView = findViewById(R.id.tvPageTitle)
        progressBar = findViewById(R.id.progressBar)
        titleView?.text = intent.getStringExtra("page_name")

    }


    fun setupWebView() {
        webView!!.apply {
            settings.javaScriptEnabled = true
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            settings.builtInZoomControls = false
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // onPageFinished can fire more than once per load, for example after
                    // redirects, so only the first call changes the visibility.
                    if (progressBar!!.visibility == View.VISIBLE) {
                        progressBar!!.visibility = View.GONE
                    }
                }

                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {
                }
            }
            // If the intent has no "url" extra, no page is loaded.
            pageUrl?.let {
                loadUrl(it)
            }
            // loadUrl returns before the page loads, so the bar becomes visible here before
            // onPageFinished hides it on the main thread.
            progressBar?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack, R.id.ivBack -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.applyScreenOrientation(this)
        setContentView(R.layout.terms_condition_layout)
        // Must run before setupWebView, which dereferences webView and uses progressBar and
        // pageUrl set here.
        initViews()
        setupWebView()
    }

    override fun onStart() {
        super.onStart()
    }


}
