/*
 * A WebView that turns off JavaScript and DOM storage and passes page loading, error, download,
 * new-window and URL-interception events from its own WebViewClient, WebChromeClient and download
 * listener to an ordered list of registered listeners. Two shared flags hold the load state.
 * loadFinished and loadSuccessful are reset when a page starts and changed by progress and error
 * callbacks, so each finish notification says whether the load hit an error. File chooser requests
 * go to the first fragment that any listener supplies, and that fragment starts the picker
 * activity. Scroll changes go to an optional listener and also call
 * EISessionManager.updateUserSession.
 */
package com.ei.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.ei.detail.form.EiFilePickerRequestActivity
import com.ei.session.EISessionManager

/**
 * Each of the three constructors builds its own anonymous client objects with the same logic, so a
 * change to one constructor has to be copied to the other two.
 */
class EiWebView : WebView {

    /**
     * Listener interface to be notified of different stages of webview loading
     */
    interface WebViewLoadingListener {
        /**
         * Every method has a default body, so an implementer overrides only the events it needs;
         * the defaults that return false leave the decision to other listeners or to the WebView.
         */
        fun onLoadStarted(view: WebView?, url: String? = null) {}
        fun onLoadFinished(webView: WebView, isSuccess: Boolean, url: String? = null) {}
        /**
         * Returning true claims the URL: no later listener is asked, and the WebView does not load
         * it.
         */
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
        fun onProgressChanged(view: WebView, progress: Int) {}
        fun onDownload(view: WebView?, url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {}
        /**
         * Only one of the two error arguments is filled: WebViewError for network and HTTP
         * failures, WebViewSslError for certificate failures.
         */
        fun onReceivedError(webView: WebView?, webViewError: WebViewError? = null, webViewSslError: WebViewSslError? = null) {}
        fun onLoadResource(view: WebView, url: String) {}
        /**
         * Uses the same short-circuit as shouldOverrideUrlLoading; the first listener that returns
         * true must handle resultMsg, as the WebChromeClient contract requires when true is
         * returned.
         */
        fun onCreateWindow(view: WebView?, dialog: Boolean, userGesture: Boolean, resultMsg: Message?): Boolean = false
        /**
         * The file picker uses only the first non-null fragment in listener order; a listener that
         * has no fragment leaves this null.
         */
        fun getImageUploadFragmentContext(): Fragment? {
            return null
        }
    }

    /**
     * Order matters: the folds stop at the first listener that returns true, and
     * getRequestingFragment takes the first fragment it finds, so earlier listeners win.
     */
    private val listeners: MutableList<WebViewLoadingListener> = ArrayList()
    /**
     * Becomes true once the page reaches progress 100 or onPageFinished runs; while it is true,
     * progress updates are not forwarded. onPageStarted resets it.
     */
    private var loadFinished = false
    /**
     * Starts true and is set back to true by onPageStarted; main-frame errors, main-frame HTTP
     * errors, legacy errors and SSL errors clear it, and onLoadFinished receives its value.
     */
    private var loadSuccessful = true

    /**
     * Duplicates are found with equals, so adding the same listener twice keeps one entry at its
     * first position.
     */
    fun addListener(webViewLoadingListener: WebViewLoadingListener) {
        if (listeners.contains(webViewLoadingListener)) return
        listeners.add(webViewLoadingListener)
    }

    /**
     * Inserting at index 0 gives this listener the first say in the short-circuit folds and in the
     * fragment lookup; a listener that is already present is not moved.
     */
    fun addListenerFirst(webViewLoadingListener: WebViewLoadingListener) {
        if (listeners.contains(webViewLoadingListener)) return
        listeners.add(0, webViewLoadingListener)
    }

    /**
     * mapNotNull calls getImageUploadFragmentContext on every listener, even after a match, and
     * then keeps the first non-null result. For listeners [A→null, B→f1, C→f2] the result is f1.
     * The result is null when the list is empty or no listener supplies a fragment.
     */
    fun getRequestingFragment(): Fragment? {
        val fragments = listeners
                .mapNotNull { it.getImageUploadFragmentContext() }
        return fragments.firstOrNull()
    }

    /**
     * JvmOverloads gives Java callers a one-argument form that uses UTF-8.
     */
    @JvmOverloads
    fun loadHtml(html: String, encoding: String = "UTF-8") {
        // The same encoding is set as the default text encoding and as the data encoding; with a
        // null base URL, relative links in the HTML have no page origin to resolve against.
        settings.defaultTextEncodingName = encoding
        loadDataWithBaseURL(null, html, "text/html", encoding, null)
    }

    constructor(context: Context) : super(context) {
        // JavaScript and DOM storage are off on every instance, so pages that depend on scripts
        // will not run them unless a caller turns these settings back on after construction.
        settings.javaScriptEnabled = false
        settings.domStorageEnabled = false
        requestFocus(View.FOCUS_DOWN)
        // Every listener is told about each download, and no listener can stop the others from
        // seeing it.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            listeners.forEach { it.onDownload(this, url, userAgent, contentDisposition, mimetype, contentLength) }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<out Uri>>,
                    fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning false with no fragment tells the WebView the chooser was not handled.
                // Returning true hands filePathCallback to EiWebViewShowFileChooserListener inside
                // the picker intent, and under the WebView contract the callback must then be
                // invoked once before another chooser can open.
                val fragment = getRequestingFragment() ?: return false
                fragment.startActivity(EiFilePickerRequestActivity.newIntent(fragment, listener = EiWebViewShowFileChooserListener(filePathCallback)))
                return true
            }

            @SuppressWarnings("unused")
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                // Takes a single-Uri callback instead of an array and ignores acceptType; the
                // result of newIntent is null-checked before the activity starts.
                val fragment = getRequestingFragment() ?: return
                EiFilePickerRequestActivity.newIntent(fragment, listener = EiWebViewOpenFileChooserListener(uploadMsg))?.let { fragment.startActivity(it) }
            }

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                // The fold uses || and short-circuits. For [A→false, B→true, C], A and B are
                // asked, C is skipped, and the result is true. With no listeners the result is
                // false, so no window is created.
                return listeners.fold(false) { s, l -> s || l.onCreateWindow(view, isDialog, isUserGesture, resultMsg) }
            }

            override fun onProgressChanged(view: WebView, progress: Int) {

                // Progress is forwarded only until the load is marked finished; values that arrive
                // after 100 or after onPageFinished are dropped until the next onPageStarted.
                if (!loadFinished) {
                    listeners.forEach { it.onProgressChanged(view, progress) }
                }
                // Reaching 100 reports completion with no URL, and onPageFinished reports it again
                // with the URL, so listeners can receive onLoadFinished twice for one page.
                if (progress == 100) {
                    loadFinished = true
                    listeners.forEach { it.onLoadFinished(view, loadSuccessful) }
                }
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView, url: String) {
                // Runs for every resource the page loads, including subresources, not only the
                // main document.
                listeners.forEach { it.onLoadResource(view, url) }
            }

            // This is the older callback that takes a String URL; it uses the same short-circuit
            // rule as the request-based version below.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                    listeners.fold(false) { s, l -> s || l.shouldOverrideUrlLoading(view, url) }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Converts the request Uri to a string, so listeners only need to implement the
                // String form.
                return listeners.fold(false) { seed, l -> seed || l.shouldOverrideUrlLoading(view, request.url.toString()) }
            }

            // Setting loadFinished here stops later progress callbacks from reaching listeners;
            // unlike the progress-100 path, this path passes the url.
            override fun onPageFinished(view: WebView, url: String) {
                loadFinished = true
                listeners.forEach { it.onLoadFinished(view, loadSuccessful, url) }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Resetting both flags gives each new page a clean success state; without the
                // reset, one failed page would mark every later page as failed.
                loadFinished = false
                loadSuccessful = true
                listeners.forEach { it.onLoadStarted(view, url) }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Failures of subresources or subframes are ignored, so for example a broken image
                // leaves loadSuccessful true; only a main-frame failure clears it.
                if (request?.isForMainFrame == true) {
                    loadSuccessful = false
                    listeners.forEach { it.onReceivedError(view, WebViewError(request.url.toString(), error?.errorCode, error?.description?.toString())) }
                }
            }

            // This legacy callback carries no frame information, so every error it reports clears
            // loadSuccessful.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {

                loadSuccessful = false
                listeners.forEach { it.onReceivedError(view, WebViewError(failingUrl, errorCode, description)) }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Calling super keeps WebViewClient's default handling, which cancels the request;
                // listeners are only notified and never receive the handler, so they cannot
                // proceed.
                super.onReceivedSslError(view, handler, error)
                loadSuccessful = false
                listeners.forEach { it.onReceivedError(view, null, WebViewSslError(error)) }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                // An HTTP status failure counts only for the main frame; its statusCode and
                // reasonPhrase become the code and description of the WebViewError.
                if (request?.isForMainFrame == true) {
                    loadSuccessful = false
                    listeners.forEach { it.onReceivedError(view, WebViewError(request.url.toString(), errorResponse?.statusCode, errorResponse?.run { reasonPhrase })) }
                }
            }
        }
    }

    /**
     * This is the constructor used when the view is inflated from XML; it installs the same
     * settings, download listener and clients as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.javaScriptEnabled = false
        settings.domStorageEnabled = false
        requestFocus(View.FOCUS_DOWN)
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            listeners.forEach { it.onDownload(this, url, userAgent, contentDisposition, mimetype, contentLength) }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<out Uri>>,
                    fileChooserParams: FileChooserParams
            ): Boolean {
                // Returns true only after the picker activity has been started; when no fragment
                // is available it falls through and returns false.
                getRequestingFragment()?.let {
                    it.startActivity(EiFilePickerRequestActivity.newIntent(it, listener = EiWebViewShowFileChooserListener(filePathCallback)))
                    return true
                }
                return false
            }

            @SuppressWarnings("unused")
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {

                getRequestingFragment()?.let {
                    EiFilePickerRequestActivity.newIntent(it, listener = EiWebViewOpenFileChooserListener(uploadMsg))?.also { intent -> it.startActivity(intent) }
                }
            }

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {

                // Same short-circuit rule as in the first constructor: the first true result stops
                // the fold.
                return listeners.fold(false) { s, l -> s || l.onCreateWindow(view, isDialog, isUserGesture, resultMsg) }

            }

            override fun onProgressChanged(view: WebView, progress: Int) {

                if (!loadFinished) {
                    listeners.forEach { it.onProgressChanged(view, progress) }
                }
                if (progress == 100) {
                    loadFinished = true
                    listeners.forEach { it.onLoadFinished(view, loadSuccessful) }
                }

            }
        }
        webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView, url: String) {
                listeners.forEach { it.onLoadResource(view, url) }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                return listeners.fold(false) { s, l -> s || l.shouldOverrideUrlLoading(view, url) }

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return listeners.fold(false) { seed, l -> seed || l.shouldOverrideUrlLoading(view, request.url.toString()) }
            }

            override fun onPageFinished(view: WebView, url: String) {
                loadFinished = true
                listeners.forEach { it.onLoadFinished(view, loadSuccessful, url) }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // This is the same reset as in the first constructor; it must run before listeners
                // are told the load has started.
                loadFinished = false
                loadSuccessful = true
                listeners.forEach { it.onLoadStarted(view, url) }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only main-frame failures clear loadSuccessful here.
                if (request?.isForMainFrame == true) {
                    loadSuccessful = false
                    listeners.forEach { it.onReceivedError(view, WebViewError(request.url.toString(), error?.errorCode, error?.description?.toString())) }
                }

            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {

                loadSuccessful = false
                listeners.forEach { it.onReceivedError(view, WebViewError(failingUrl, errorCode, description)) }

            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

                // The default handling cancels the request before listeners hear about the SSL
                // error.
                super.onReceivedSslError(view, handler, error)

                loadSuccessful = false
                listeners.forEach { it.onReceivedError(view, null, WebViewSslError(error)) }

            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                if (request?.isForMainFrame == true) {
                    loadSuccessful = false
                    listeners.forEach { it.onReceivedError(view, WebViewError(request.url.toString(), errorResponse?.statusCode, errorResponse?.run { reasonPhrase })) }
                }
            }
        }
    }

    /**
     * Same setup again; the third argument is passed straight to WebView.
     */
    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int) : super(context, attrs, attributeSetId) {
        settings.javaScriptEnabled = false
        settings.domStorageEnabled = false
        requestFocus(View.FOCUS_DOWN)
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            listeners.forEach { it.onDownload(this, url, userAgent, contentDisposition, mimetype, contentLength) }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<out Uri>>,
                    fileChooserParams: FileChooserParams
            ): Boolean {
                // The fragment lookup follows listener order, exactly as in the other
                // constructors.
                getRequestingFragment()?.let {
                    it.startActivity(EiFilePickerRequestActivity.newIntent(it, listener = EiWebViewShowFileChooserListener(filePathCallback)))
                    return true
                }
                return false
            }

            @SuppressWarnings("unused")
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {

                getRequestingFragment()?.let {
                    EiFilePickerRequestActivity.newIntent(it, listener = EiWebViewOpenFileChooserListener(uploadMsg))?.also { intent -> it.startActivity(intent) }
                }
            }

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {

                return listeners.fold(false) { s, l -> s || l.onCreateWindow(view, isDialog, isUserGesture, resultMsg) }

            }

            override fun onProgressChanged(view: WebView, progress: Int) {

                if (!loadFinished) {
                    listeners.forEach { it.onProgressChanged(view, progress) }
                }
                // At 100 the load is marked finished before listeners are told, so any later
                // progress values are not forwarded.
                if (progress == 100) {
                    loadFinished = true
                    listeners.forEach { it.onLoadFinished(view, loadSuccessful) }
                }

            }
        }
        webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView, url: String) {
                listeners.forEach { it.onLoadResource(view, url) }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                return listeners.fold(false) { s, l -> s || l.shouldOverrideUrlLoading(view, url) }

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return listeners.fold(false) { seed, l -> seed || l.shouldOverrideUrlLoading(view, request.url.toString()) }
            }

            override fun onPageFinished(view: WebView, url: String) {
                loadFinished = true
                listeners.forEach { it.onLoadFinished(view, loadSuccessful, url) }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Both flags reset at page start, as in the other two constructors.
                loadFinished = false
                loadSuccessful = true
                listeners.forEach { it.onLoadStarted(view, url) }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors for requests that are not the main frame are ignored.
                if (request?.isForMainFrame == true) {
                    loadSuccessful = false
                    listeners.forEach { it.onReceivedError(view, WebViewError(request.url.toString(), error?.errorCode, error?.description?.toString())) }
                }

            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {

                loadSuccessful = false
                listeners.forEach { it.onReceivedError(view, WebViewError(failingUrl, errorCode, description)) }

            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

                // Calling super cancels the request; listeners only get a WebViewSslError.
                super.onReceivedSslError(view, handler, error)

                loadSuccessful = false
                listeners.forEach { it.onReceivedError(view, null, WebViewSslError(error)) }

            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                if (request?.isForMainFrame == true) {
                    loadSuccessful = false
                    listeners.forEach { it.onReceivedError(view, WebViewError(request.url.toString(), errorResponse?.statusCode, errorResponse?.run { reasonPhrase })) }
                }
            }
        }
    }

    /**
     * A single optional listener kept apart from the loading listeners; while it is null, scroll
     * changes are not forwarded.
     */
    var onScrollChangedListener : OnScrollChangedListener? = null

    /**
     * Public so that other code can call it directly; super runs first, so WebView's own scroll
     * handling happens before the listener is notified.
     */
    public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedListener?.onScroll(l, t, oldl, oldt)
        // Runs on every scroll change, which can be many times per gesture, so updateUserSession
        // is called just as often.
        EISessionManager.updateUserSession()
    }
}
