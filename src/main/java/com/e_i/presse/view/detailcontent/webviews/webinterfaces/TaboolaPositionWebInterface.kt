/*
 * Tracks where the taboola_ad_script element sits in the page. An injected script polls every
 * seven seconds and reports the element's position through the bridge to the Listener.
 */
package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.webkit.JavascriptInterface

class TaboolaPositionWebInterface(private val listener: Listener) {

    companion object {
        const val TAG = "TaboolaPositionWebInterface"

        /**
         * The position is the element's viewport top plus scrollY, or -1 if the element is absent,
         * and it is sent on every tick. Unchanged ticks accumulate without reset, and polling
         * stops on the sixth, so an absent element is reported six times over 42 seconds. The
         * bridge is reached as window.TaboolaPositionWebInterface, the value of TAG.
         */
        const val JavaScript: String = """
                let lastTaboolaTopPosition = -1;
                let taboolaPositionFixedCount = 0;
                let taboolaInterval = setInterval(function() {
                    let taboolaTopPosition = document.getElementById('taboola_ad_script') != null ? (document.getElementById('taboola_ad_script').getBoundingClientRect()['top'] + window.scrollY) : -1;
                    window.TaboolaPositionWebInterface.taboolaHasBeenPlaced(taboolaTopPosition);
                    
                    if (taboolaTopPosition != lastTaboolaTopPosition) {
                        lastTaboolaTopPosition = taboolaTopPosition;
                    } else {
                        taboolaPositionFixedCount++;
                        
                        if (taboolaPositionFixedCount > 5) {
                            clearInterval(taboolaInterval);
                        }
                    }
                }, 7000);
            """
    }

    /**************************                Interface Start             **************************/
    interface Listener {
        fun taboolaHasBeenPlaced(topPosition: Int)
    }
    /**************************                Interface End               **************************/

    /**************************                WebView JS Interface Start             **************************/
    @JavascriptInterface
    fun taboolaHasBeenPlaced(topPosition: Int) {
        // Runs on the WebView's JavaScript thread, like the paywall callback.
        listener.taboolaHasBeenPlaced(topPosition)
    }

    /**************************                WebView JS Interface End               **************************/
}
