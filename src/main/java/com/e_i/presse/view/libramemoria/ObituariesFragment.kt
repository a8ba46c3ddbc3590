/*
 * Shows the obituaries web page and intercepts its links: one internal link is turned into a
 * callback to the `Listener`, and detail-page links are recorded for analytics before being left
 * to the base class to open.
 */
package com.e_i.presse.view.libramemoria

import android.net.Uri
import android.webkit.WebView

import com.e_i.presse.helpers.analytics.AnalyticsHelper

class ObituariesFragment: LibraMemoriaFragmentBase() {
    private val GO_TO_FUNERAL_KEY = "goToFunerals"

    var obituariesListener:Listener? = null

    /**
     * Returns true only for the internal scheme with the funerals authority. A link under
     * `LIBRA_URL_BASE` is tagged for analytics but still returns false, so it is not treated as
     * handled here.
     */
    override fun hasHandledLink(url: Uri): Boolean {
        if (url.scheme?.length?:0 > 0 && url.scheme == INTERNAL_LINK_KEY && url.authority == GO_TO_FUNERAL_KEY) {
            obituariesListener?.userHasClickedOnGoToFunerals()
            return true
        }
        else if (url.toString().startsWith(LIBRA_URL_BASE)) {
            AnalyticsHelper.External.tagOpenLibraDetailFromObituaries(url.toString())
        }
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            AnalyticsHelper.External.tagLibraObituariesScreen()
        }
    }

    override fun loadPage() {
        // Nothing loads if either the view model or the URL it returns is null.
        viewModel?.getObituariesUrl()?.let { url ->
            webView?.loadUrl(url)
        }
    }

    interface Listener {
        fun userHasClickedOnGoToFunerals()
    }
}
