/*
 * Base fragment that shows a LibraMemoria page in a WebView and sends each tapped link either to
 * the subclass, through hasHandledLink, or to the listener. onCreateView builds and configures the
 * WebView. onViewCreated then creates the view model and calls loadPage, so the subclass can read
 * its URL. Consent JavaScript from the view model runs only once a page has finished loading. If
 * it arrives earlier, or before the WebView exists, it is kept in a one-slot holder and run from
 * onPageFinished.
 */
package com.e_i.presse.view.libramemoria

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.LoadingView
import com.e_i.presse.view.utils.NavigationUtils
import com.google.android.gms.ads.MobileAds

abstract class LibraMemoriaFragmentBase : FragmentBase<LibraMemoriaFragmentBase.Listener>() {

    // region PROPERTIES
    var editionRelativeUrlBase: String? = null

    /**
     * Created in onViewCreated from editionRelativeUrlBase, so that property has to be set before
     * the view is created.
     */
    var viewModel: LibraMemoriaFagmentViewModel? = null

    /**
     * Scheme of internal template links; subclasses compare a link's scheme with it in
     * hasHandledLink.
     */
    val INTERNAL_LINK_KEY = "templatelink"

    val LIBRA_URL_BASE = "https://www.libramemoria.com/"

    var loadingView: LoadingView? = null

    var webView: WebView? = null

    /**
     * Starts true, so consent JavaScript that arrives before the first page finishes is held
     * rather than run. It is set true on each page start and false on each finish.
     */
    private var isWebViewLoading = true
    /**
     * One-slot holder for consent JavaScript waiting for a page load; only the latest script is
     * kept. The array also serves as the lock in onPageFinished.
     */
    private val consentJs = arrayOfNulls<String>(1)
    // endregion PROPERTIES


    // region LIFECYCLE
    override fun getFragmentLayout() = R.layout.fragment_libra_memoria

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        loadingView = view.findViewById(R.id.loading_view)
        webView = view.findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.setBackgroundColor(Color.argb(1, 0, 0, 0))
        webView?.webViewClient =
            object: WebViewClient(){
                override fun onPageFinished(view: WebView?, url: String?) {
                    isWebViewLoading = false
                    val js = consentJs[0]
                    // isWebViewLoading is already false at this point, so executeJsFunction
                    // evaluates the held script instead of storing it again. The slot is then
                    // cleared, so a later page finish does not run the same script twice.
                    if(js.isNullOrEmpty().not()) {
                        synchronized(consentJs) {
                            executeJsFunction(consentJs[0]!!)
                            consentJs[0] = null
                        }
                    }
                    super.onPageFinished(view, url)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    isWebViewLoading = true
                    loadingView?.visibility = View.GONE
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url
                    if (url != null) {

                        // we test that the user has clicked on an HREF within same Article
                        // in that case, the app must not send a deeplink.
                        if (NavigationUtils.isUrlOfWebsite(url.toString()) && view?.url != null) {
                            // Only encoded paths are compared, so a link that differs from the
                            // current page only by query or fragment stays in the WebView. For
                            // example, .../article#comments tapped on .../article is not turned
                            // into a deeplink.
                            val relativePath = Uri.parse(view.url).encodedPath
                            if (relativePath == url.encodedPath)
                                return false
                        }

                        handleLink(url)
                    }
                    // Returning true cancels the WebView's own navigation, also for a null URL;
                    // other links are dealt with by handleLink.
                    return true
                }
            }
        webView?.let { webView -> MobileAds.registerWebView(webView) }
        return view
    }

    override fun onDestroyView() {
        // Drops the view references so the fragment does not keep destroyed views. While webView
        // is null, executeJsFunction stores scripts instead of running them.
        loadingView = null
        webView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val factory = LibraMemoriaFagmentViewModel.Factory(editionRelativeUrlBase)
        // ViewModelProvider returns the existing view model for this fragment when the view is
        // recreated, so the factory's URL base is used only on first creation.
        viewModel = ViewModelProvider(this, factory)[LibraMemoriaFagmentViewModel::class.java]
        // Observing with viewLifecycleOwner stops delivery after onDestroyView; null or empty
        // scripts are ignored.
        viewModel?.getConsentJavaScriptLiveData()?.observe(viewLifecycleOwner) { js ->
            if(js.isNullOrEmpty().not())
                executeJsFunction(js)
        }
        // Called only after the view model exists, since loadPage implementations take their URL
        // from it.
        loadPage()
    }
    // endregion LIFECYCLE


    // region PRIVATE METHODS
    private fun handleLink(url: Uri) {
        // A subclass returning true has consumed the link; any other URL goes to the listener as a
        // string.
        if(!hasHandledLink(url))
            listener?.userHasClickedOnLink(url.toString())
    }

    abstract fun hasHandledLink(url: Uri): Boolean

    abstract fun loadPage()

    private fun executeJsFunction(jsFunction: String) {
        // While there is no WebView or a page is loading, the script replaces whatever was held
        // and waits for onPageFinished.
        if (webView == null || isWebViewLoading) {
            consentJs[0] = jsFunction
        } else {
            // WebView calls must be made on the main thread, so calls from other threads are
            // posted to the WebView.
            if (Thread.currentThread() == Looper.getMainLooper().thread)
                webView?.evaluateJavascript(jsFunction, null)
            else
                webView?.post { webView!!.evaluateJavascript(jsFunction, null) }
        }
    }
    // endregion PRIVATE METHODS


    // region INTERFACES
    interface Listener: FragmentBaseListener {
        fun userHasClickedOnLink(url: String)
    }
    // endregion INTERFACES
}
