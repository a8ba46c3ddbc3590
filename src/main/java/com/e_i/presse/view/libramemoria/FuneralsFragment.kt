package com.e_i.presse.view.libramemoria

import android.net.Uri
import com.e_i.presse.helpers.analytics.AnalyticsHelper

class FuneralsFragment : LibraMemoriaFragmentBase() {

    // region PROPERTIES
    var funeralsListener: Listener? = null

    private val GO_TO_FUNERAL_KEY = "goToObituaries"
    // endregion PROPERTIES


    // region PUBLIC METHODS
    override fun hasHandledLink(url: Uri): Boolean {
        // the user has clicked on the go to obituaries link
        val scheme = url.scheme
        // Only a "templatelink" URL with authority "goToObituaries" is consumed here. It switches
        // tabs through the listener, and returning true keeps the base class from forwarding it.
        if (scheme.isNullOrEmpty().not() && scheme == INTERNAL_LINK_KEY && url.authority == GO_TO_FUNERAL_KEY) {
            funeralsListener?.userHasClickedOnGoToObituaries()
            return true
        }

        // the user has clicked on a link to libramemoria
        if (url.toString().startsWith(LIBRA_URL_BASE))
            // Libra Memoria links are only tagged here. Returning false still lets the base class
            // pass them to its listener.
            AnalyticsHelper.External.tagOpenLibraDetailFromFunerals(url.toString())
        return false
    }

    override fun loadPage() {
        viewModel?.getFuneralsUrl()?.let { webView?.loadUrl(it) }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser)
            AnalyticsHelper.External.tagLibraFuneralsScreen()
    }

    // endregion PUBLIC METHODS


    // region INTERFACES

    interface Listener {
        fun userHasClickedOnGoToObituaries()
    }

    // endregion INTERFACES
}
