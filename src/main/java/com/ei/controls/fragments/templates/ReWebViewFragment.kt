/*
 * Hosts a web view that shows either inline HTML or a URL, and defers either request until the
 * view exists. setContent and setURL pass their flags to setupWebView and load at once when the
 * web view is present. Otherwise the content, URL and flags are kept in fields that createView
 * replays after inflating the layout. The attached listener hides the loading holder and sends
 * phone, mail, map, store and PDF links to other apps. Back presses walk the web view history
 * before reaching the hosting activity, and pause, resume and destroy are forwarded to the web
 * view.
 */
package com.ei.controls.fragments.templates

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.ei.R
import com.ei.controls.fragments.ReFragment
import com.ei.extensions.setVisible
import com.ei.extensions.tryInterceptNextFinishingOnBackPressed
import com.ei.utils.EiCookieManager
import com.ei.views.EiWebView

private const val CONTENT_CHARSET = "utf-8"

private const val CONTENT_MIME_TYPE = "text/html"

/**
 * Progress is compared with a strict greater-than, so 51 hides the loading holder but 50 does not.
 */
private const val LOADED_RATIO = 50

open class ReWebViewFragment : ReFragment(),
    OnUnavailableSystemCookieManagerListener {

    /**
     * Pending HTML from a setContent call made before the view existed; if a URL is also pending,
     * createView loads the HTML first and then the URL.
     */
    private var htmlContent: String? = null

    private var url: String? = null

    /**
     * Written only when setupWebView runs without a web view, so createView can reapply the same
     * settings.
     */
    private var enableJS = false

    private var enableDomStorage = false

    private var progressView: View? = null

    /**
     * When false, a back press skips the web history and goes straight to the activity.
     */
    open val forwardBackNavigationToWebView = true

    open val shouldInterceptNextFinishingOnBackPressed = true

    open val webViewLayout =
        R.layout.lisa_webview_layout

    open val webViewId =
        R.id.lisa_webview

    open val webViewLoadingHolderId =
        R.id.lisa_loading_holder

    /**
     * Null before createView, after onDestroy, and whenever the system cookie manager was missing,
     * which turns loads into stored requests.
     */
    var webView: EiWebView? = null
        private set

    private fun onBackPressed() {
        val webView = webView
        if (webView != null && webView.canGoBack() && forwardBackNavigationToWebView) {
            webView.goBack()

            // Registered again after each goBack so the next back press also comes here instead of
            // finishing.
            tryInterceptNextFinishingOnBackPressed {
                onBackPressed()
            }

            return
        }

        // Let the hosting activity handle the back press once the current event is done
        Handler().post {
            // Prefers this fragment's activity and falls back to the parent fragment's activity;
            // with neither, the press is dropped.
            if (activity != null) {
                activity?.onBackPressed()
            } else if (parentFragment != null) {
                parentFragment?.activity?.onBackPressed()
            }
        }

    }

    /**
     * With a web view, applies the flags and attaches the loading listener; without one, only
     * stores the flags.
     */
    private fun setupWebView(webView: EiWebView?,
                             enableJS: Boolean = false,
                             enableDomStorage: Boolean = false) {
        if (webView != null) {

            webView.settings.javaScriptEnabled = enableJS

            webView.settings.domStorageEnabled = enableDomStorage

            webView.addListener(object : EiWebView.WebViewLoadingListener {
                override fun getImageUploadFragmentContext(): Fragment? {
                    return this@ReWebViewFragment
                }

                override fun onDownload(view: WebView?, url: String,
                                        userAgent: String,
                                        contentDisposition: String,
                                        mimetype: String,
                                        contentLength: Long) {
                    // Only PDF downloads are handed to a viewer app; every other type is ignored.
                    if (mimetype == "application/pdf") {
                        try {
                            activity?.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            // No installed app can handle this link
                        }
                    }
                }

                override fun onLoadFinished(webView: WebView, isSuccess: Boolean, url: String?) {
                    // Runs whether or not the load succeeded, so the holder never stays visible
                    // after a failure.
                    progressView?.visibility = View.GONE
                }

                override fun onProgressChanged(view: WebView, progress: Int) {
                    if (progress > LOADED_RATIO) {
                        progressView?.visibility = View.GONE
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Prefixes are tested in order and the first match wins; an unmatched URL
                    // yields null and loads normally.
                    val intent = when {
                        url.startsWith("tel:") -> {
                            Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        }
                        url.startsWith("mailto:") -> {
                            url.replaceFirst(Regex("mailto:"), "").trim().let {
                                Intent(Intent.ACTION_SEND)
                                    .setType("plain/text")
                                    .putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(it))
                            }
                        }
                        url.startsWith("geo:") -> {
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        }
                        // Open Play Store links in the store app instead of the web view
                        url.startsWith("https://play.google.com/store/apps/") -> {
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url.replace("https://play.google.com/store/apps/",
                                    "market://")))
                        }
                        url.endsWith(".pdf") -> {
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        }
                        else -> null
                    }
                    // Any matched link returns true, so the web view never loads it, even when no
                    // app could open it.
                    intent?.apply {
                        try {
                            activity?.startActivity(this)
                        } catch (e: ActivityNotFoundException) {
                            // No installed app can handle this link
                        }
                        return true
                    }
                    return false
                }
            })

            return
        }

        // No web view yet: remember the settings until it is created
        this.enableJS = enableJS
        this.enableDomStorage = enableDomStorage

    }

    override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {

        // Without a system cookie manager the listener is told and an empty view is returned;
        // webView stays null.
        if (EiCookieManager.getSystemCookieManagerInstance() == null) {
            onUnavailableSystemCookieManager(activity)
            return View(context)
        }

        val mainView = inflater?.inflate(
            webViewLayout, container, false)

        mainView?.apply {
            webView = findViewById(webViewId)

            // This is a static WebView setting, so it applies to every web view in the process.
            WebView.setWebContentsDebuggingEnabled(false)

            // The holder is shown on each creation and hidden again by the listener's progress or
            // finish callbacks.
            progressView = findViewById<View>(webViewLoadingHolderId)
                .apply { setVisible(true) }
        }

        htmlContent?.apply {
            setContent(this,
                enableJS = enableJS,
                enableDomStorage = enableDomStorage)
        }

        url?.apply {
            setURL(this,
                enableJS = enableJS,
                enableDomStorage = enableDomStorage)
        }

        // An empty view stands in when no inflater was given.
        return mainView ?: View(context)
    }

    override fun onDestroy() {
        super.onDestroy()

        webView?.destroy()

        // Cleared after destroying so later setContent or setURL calls store their request instead
        // of using a destroyed view.
        webView = null
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (shouldInterceptNextFinishingOnBackPressed) {
            tryInterceptNextFinishingOnBackPressed {
                onBackPressed()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setContent(content: String,
                   enableJS: Boolean = false,
                   enableDomStorage: Boolean = false) {

        setupWebView(webView, enableJS, enableDomStorage)
        webView?.apply {
            // The base URL is empty and the history URL is null; the HTML is read as UTF-8
            // text/html.
            loadDataWithBaseURL("", content,
                CONTENT_MIME_TYPE,
                CONTENT_CHARSET,
                null)
        } ?: let {
            htmlContent = content
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setURL(url: String,
               enableJS: Boolean = false,
               enableDomStorage: Boolean = false
    ) {
        val view = webView

        // Cookies are synced for the URL before loading, even when the load is only stored for
        // later.
        EiCookieManager.syncCookiesWithCookieManager(url)

        setupWebView(view, enableJS, enableDomStorage)

        view?.apply {
            loadUrl(url)
        } ?: let {
            this.url = url
        }

    }
}
