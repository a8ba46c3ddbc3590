/*
 * Abstract base for EiWebView.WebViewLoadingListener in which every callback forwards its
 * arguments unchanged to the interface's default implementation through super. A subclass can
 * therefore override only the events it cares about and inherit the default behaviour for the
 * rest.
 */
package com.ei.views

import android.os.Message
import android.webkit.WebView
import androidx.fragment.app.Fragment

abstract class WebViewLoadingListenerAdapter : EiWebView.WebViewLoadingListener {

    override fun onLoadStarted(view: WebView?, url: String?) {
        super.onLoadStarted(view, url)
    }

    override fun onProgressChanged(view: WebView, progress: Int) {
        super.onProgressChanged(view, progress)
    }

    override fun onLoadFinished(view: WebView, success: Boolean, url: String?) {
        super.onLoadFinished(view, success, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
    }

    override fun onDownload(view: WebView?,
                            url: String,
                            userAgent: String,
                            contentDisposition: String,
                            mimeType: String,
                            contentLength: Long) {
        super.onDownload(view, url, userAgent, contentDisposition, mimeType, contentLength)
    }

    /**
     * The Boolean returned is whatever the interface default decides for this URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Either error or sslError may be null, and the default receives both unchanged.
     */
    override fun onReceivedError(webView: WebView?, error: WebViewError?, sslError: WebViewSslError?) {
        super.onReceivedError(webView, error, sslError)
    }

    /**
     * Both the Boolean result and the handling of resultMsg are left entirely to the default
     * implementation.
     */
    override fun onCreateWindow(view: WebView?, dialog: Boolean, userGesture: Boolean, resultMsg: Message?): Boolean {
        return super.onCreateWindow(view, dialog, userGesture, resultMsg)
    }

    /**
     * May return null, matching the nullable Fragment type of the default.
     */
    override fun getImageUploadFragmentContext(): Fragment? {
        return super.getImageUploadFragmentContext()
    }
}
