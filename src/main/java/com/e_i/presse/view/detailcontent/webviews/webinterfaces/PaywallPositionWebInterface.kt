/*
 * Tracks where a paywall block sits in the page. The injected script polls its position once a
 * second and calls paywallPosition through the bridge, which forwards the value to the Listener.
 */
package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.webkit.JavascriptInterface

class PaywallPositionWebInterface(private val listener: Listener) {

    companion object {
        const val TAG = "PaywallPositionWebInterface"

        /**
         * Each tick reports the top of the first paywall-4-wrapper element in document coordinates
         * (viewport top plus scrollY), or -1 when there is none, even if the value is unchanged.
         * Unchanged ticks are counted without reset, and polling stops on the fourth. With no
         * paywall, -1 matches the initial -1 every time, so polling stops after four seconds. The
         * script calls window.PaywallPositionWebInterface, which matches TAG.
         */
        const val JavaScript: String = """
                let lastPaywallTopPosition = -1;
                let paywallPositionFixedCount = 0;
                let paywallInterval = setInterval(function() {
                    let paywallTopPosition = document.getElementsByClassName('paywall-4-wrapper') != null && document.getElementsByClassName('paywall-4-wrapper').length > 0
                        ? (document.getElementsByClassName('paywall-4-wrapper')[0].getBoundingClientRect()['top'] + window.scrollY) 
                        : -1;
                    window.PaywallPositionWebInterface.paywallPosition(paywallTopPosition);
                    
                    if (paywallTopPosition != lastPaywallTopPosition) {
                        lastPaywallTopPosition = paywallTopPosition;
                    } else {
                        paywallPositionFixedCount++;
                        
                        if (paywallPositionFixedCount > 3) {
                            clearInterval(paywallInterval);
                        }
                    }
                }, 1000);
            """
    }

    /**************************                Interface Start             **************************/
    interface Listener {
        fun paywallPosition(topPosition: Int)
    }
    /**************************                Interface End               **************************/

    /**************************                WebView JS Interface Start             **************************/
    @JavascriptInterface
    fun paywallPosition(topPosition: Int) {
        // Runs on the WebView's JavaScript thread, not the main thread.
        listener.paywallPosition(topPosition)
    }

    /**************************                WebView JS Interface End               **************************/
}
