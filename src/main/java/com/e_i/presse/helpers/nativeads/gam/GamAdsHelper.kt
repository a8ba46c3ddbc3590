/*
 * Overlays Google Ad Manager ads on a web page by working with the page's GTRFInterface
 * JavaScript. loadAds registers the slots and asks the page for their widths, and onAdSlotWidth
 * then loads one AdManagerAdView per slot. onSlotReady and configurationHasChanged request slot
 * metrics, and onMetrics updates each item's state and calls draw. draw places the views inside an
 * AdHolder overlay, sizes it, and then calls checkPositions. The shared state is adList, keyed by
 * selector, and initialTop. Incoming callbacks are posted to the main-looper handler, and
 * onDestroy undoes the registrations made in init.
 */
package com.e_i.presse.helpers.nativeads.gam

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.dfpads.AdHelper
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.view.detailcontent.webviews.ObservableWebView
import com.e_i.presse.view.detailcontent.webviews.nativeads.AdHolder
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.GamAdsJavaScriptInterface
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * A helper class for loading Google Ad Manager ads into a webview.
 *
 * When the class is ready ([onGamAdsHelperReady] is fired), call the [loadAds] method to request ads.
 *
 * To use with an activity, call [onDestroy] when the activity is destroyed, in order to prevent the memory from leaking.
 */
class GamAdsHelper(private val context: Context,
                   private val webView: ObservableWebView,
                   private val webViewContainer: FrameLayout,
                   private val listener: Listener,
                   private val javascriptInterface: GamAdsJavaScriptInterface,
                   private val gamAdLoader: DfpAdLoaderHelper) : GamAdsJavaScriptInterface.Listener, ObservableWebView.ScrollListener, AdHolder.ActionMoveListener {

    /**
     * Both callbacks are posted through the main-looper handler, so implementations run on the
     * main thread.
     */
    interface Listener {
        fun onGamAdsHelperReady()
        fun onAdInformationsReceived(adInformations: Map<String, String>)
    }

    /**
     * A single overlay added to webViewContainer holds every ad view, and its translationY follows
     * the web view's scroll.
     */
    private val adHolder = AdHolder(context)

    /**
     * Keyed by the CSS-style selector "#" + slot value, so a slot value given twice creates only
     * one item.
     */
    private val adList = HashMap<String, AdItem>()

    var isReady: Boolean = false
        private set
    /**
     * The pixel top of the first ad to draw; ad margins and the holder's translation are measured
     * from it.
     */
    private var initialTop: Int = 0
    private var availableMaxWidth: Int = 0

    private var content: ContentBase? = null

    /**
     * Callbacks from the JavaScript interface post their work here, so adList and the views are
     * changed on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each registration here is undone in onDestroy, in the same set of objects.
     */
    init {
        adHolder.setMoveListener(this)
        webView.addScrollListener(this)
        javascriptInterface.setListener(this)
        webViewContainer.addView(adHolder)
    }

    @SuppressLint("VisibleForTests")
    private fun loadAndInject(_adItem: AdItem, _availableWidth: Int) {
        // Request ad
        log("${_adItem.selector} : Ad submitted for injection.")
        // The slot's index is sent as the position, together with targeting for the current
        // content. The width comes from the page's getAdSlotWidths answer.
        val view = gamAdLoader.loadAdAtPosition(_adItem.position, AdHelper.getTargetingForContent(content, _adItem.positionKey, _adItem.position), _availableWidth, GamAdsHelperLoadAndInjectClosure(_adItem, this))
        _adItem.adView = view
        // Start listen to ad's sizes
        view.viewTreeObserver.addOnGlobalLayoutListener {
            // Update height
            val height = (view.height / context.resources.displayMetrics.density).toInt()
            // Heights are in dp, after dividing by density, and changes within 5 dp are ignored.
            // With a stored 250, a measured 253 is skipped, while 256 is stored and sent to the
            // page as updateAdSlot('#x', 256) so the slot grows. A height of 0 means the view is
            // not laid out yet.
            if (height != 0 && (height - 5 > _adItem.adHeight || height + 5 < _adItem.adHeight)) {
                log("${_adItem.selector} : Ad height : ${height} vs ${_adItem.adHeight}. Set to ${height}.")
                _adItem.adHeight = height
                log("${_adItem.selector} : Requesting slot height update to ${_adItem.adHeight}.")
                executeJavaScript(getJavaScriptFunction(UPDATE_SLOT, _adItem.selector, _adItem.adHeight))
            }
            // Update width
            val width = (view.width / context.resources.displayMetrics.density).toInt()
            // Width only feeds leftOffset for centering, so no page update is sent.
            if (width != 0 && (width - 5 > _adItem.adWidth || width + 5 < _adItem.adWidth)) {
                log("${_adItem.selector} : Ad width : ${width} vs ${_adItem.adWidth}. Set to ${width}.")
                _adItem.adWidth = width
            }
        }
    }

    /**
     * Runs only from onMetrics, on the main thread, after the slot states have been set.
     */
    private fun draw() {
        val adsToDraw = getAdsToDraw()

        if (adsToDraw.isNotEmpty()) {

            log("Drawing started.")

            // Ajuster la position Y du margin holder
            val initTop = adsToDraw.first().slotMetrics.top()
            if (initialTop != initTop) {
                initialTop = initTop
                adHolder.translationY = initialTop.toFloat()
                log("Ad holder positioned at ${initialTop}.")
            } else {
                log("Ad holder already is at the correct position.")
            }

            // Mettre les views en place
            adsToDraw.forEach { item ->
                if (item.state == AdItem.State.MUST_BE_POSITIONED) {
                    // An item without a loaded view is skipped and keeps MUST_BE_POSITIONED until
                    // a later draw.
                    item.adView?.apply {
                        // Insert view
                        if (parent == null) {
                            adHolder.insertAd(this)
                            visibility = View.VISIBLE
                            log("${item.selector} : Ad injected into the ad holder.")
                        }
                        // Posted so that the layout params given by insertAd exist. Only
                        // ConstraintLayout params are placed, and only then does the item become
                        // READY.
                        post {
                            val layoutParams = this.layoutParams
                            // Place view
                            if (layoutParams is ConstraintLayout.LayoutParams) {
                                // The margin is relative to the holder. A slot top of 1200 px with
                                // initialTop at 800 gives topMargin 400.
                                val _margin = item.slotMetrics.top() - initialTop
                                val _left = item.leftOffset()._toPixelFromDp(this@GamAdsHelper.context) - adHolder.marginLeft
                                layoutParams.apply {
                                    topMargin = _margin
                                    leftMargin = _left
                                }
                                this.layoutParams = layoutParams
                                log("${item.selector} : Ad positioned at ${_margin}, ad holder relative. Left offset is ${_left}.")
                                item.state = AdItem.State.READY
                            }
                        }
                    }
                } else if (item.state == AdItem.State.READY) {
                    log("${item.selector} : Ad already is at the correct position.")
                }
            }

            // Ajuster la taille du margin holder
            val marginHeight = adsToDraw.last().let { _item ->
                _item.slotMetrics.top() - initialTop + _item.adHeight._toPixelFromDp(context)
            }
            if (adHolder.height != marginHeight) {
                adHolder.setHolderHeight(marginHeight)
                log("Ad holder's height set to ${marginHeight}.")
            } else {
                log("Ad holder already has the correct height.")
            }

            log("Drawing finished. Validating positions.")

            // Checks if views have the correct position
            checkPositions()
        } else {
            log("Nothing to draw.")
        }
        // Fire scroll listeners manually
        webView.scrollBy(0, 1)
    }

    /**
     * Recomputes top and left for every READY view and rewrites its params only when either value
     * differs. The writes happen in posted runnables.
     */
    private fun checkPositions() {
        var corrected: Int = 0
        adList.values.filter { _item -> _item.state == AdItem.State.READY }.forEach { _item ->
            _item.adView?.let { _adView ->
                _adView.post {
                    val params = _adView.layoutParams
                    if (params is ConstraintLayout.LayoutParams) {
                        // Top
                        val top = _item.slotMetrics.top() - initialTop
                        // Left
                        val left = _item.leftOffset()._toPixelFromDp(context) - adHolder.marginLeft
                        // Apply
                        if (params.topMargin != top || params.leftMargin != left) {
                            params.apply {
                                topMargin = top
                                leftMargin = left
                            }
                            _adView.layoutParams = params
                            corrected++
                        }

                    }
                }
            }
        }
        if (corrected == 0) {
            log("All positions are correct.")
        } else {
            log("${corrected} position${if (corrected == 1) " has" else "s have"} been corrected.")
        }
    }

    // Retrieve ads ready to be injected
    private fun getAdsToDraw() : List<AdItem>
            = adList.values.filter { _item -> _item.state == AdItem.State.MUST_BE_POSITIONED || _item.state == AdItem.State.READY }
                .sortedWith(GamAdsHelperGetAdsToDrawInlinedSortedByClosure())

    /**
     * Keys of adInformations are position keys and values are slot ids. Each new slot gets
     * position = current count, so 0, 1, 2 and so on, while already known slots are left
     * untouched.
     */
    fun loadAds(adInformations: Map<String, String>, content: ContentBase, availableWidth: Int) {
        this.content = content
        availableMaxWidth = availableWidth
        log("Beginning ad processing. Max width is ${availableWidth}.")
        adInformations.entries.forEach { _entry ->
            if (!adList.containsKey("#${_entry.value}")) {
                adList["#${_entry.value}"] = AdItem(
                        "#${_entry.value}",
                        _entry.key,
                        adList.count(),
                        Metrics().also { it.context = this@GamAdsHelper.context })
            }
        }
        log("Requesting slot widths.")
        // Asks for the widths of all known selectors, including those from earlier calls. The
        // answer arrives in onAdSlotWidth.
        executeJavaScript(getJavaScriptFunction(GET_WIDTHS, adList.keys.toList()))
    }

    private fun requestMetrics() {
        executeJavaScript(getJavaScriptFunction(GET_METRICS))
    }

    fun onDestroy() {
        gamAdLoader.onDestroy()
        adHolder.setMoveListener(null)
        webView.removeScrollListener(this)
        javascriptInterface.setListener(null)
        webViewContainer.removeView(adHolder)
    }

    /**
     * WebView calls must be made on the UI thread, so calls from other threads are posted to the
     * web view.
     */
    internal fun executeJavaScript(_script: String) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            webView.evaluateJavascript(_script, null)
        } else {
            webView.post {
                webView.evaluateJavascript(_script, null)
            }
        }
    }

    /**
     * With the delay, metrics are read 300 ms later instead of on the next loop pass.
     */
    fun configurationHasChanged(putDelay: Boolean) {
        log("Configuration changed. Requesting metrics${if (putDelay) " with delay." else "."}")
        if (putDelay) {
            handler.postDelayed({ requestMetrics() }, 300)
        } else {
            handler.post { requestMetrics() }
        }

    }

    //region Listener

    override fun onScroll(l: Int, t: Int) {
        // The holder moves against the scroll. With initialTop at 800 and a scroll of 300, it sits
        // at 500 px.
        adHolder.translationY = (initialTop - t).toFloat()
    }

    override fun onActionMove(moveX: Int, moveY: Int) {
        // Stops the drag at the top of the page. With scrollY at 100 and moveY at -150, it scrolls
        // by -100, so scrollY becomes 0.
        if (webView.scrollY + moveY < 0) {
            webView.scrollBy(moveX, -webView.scrollY)
        } else {
            webView.scrollBy(moveX, moveY)
        }
    }

    /**
     * isReady is set at once, while the listener is told later on the main thread.
     */
    override fun onDfpAdsJsReady() {
        log("JavaScript is ready.")
        isReady = true
        handler.post {
            listener.onGamAdsHelperReady()
        }
    }

    override fun onAdInformationsReceived(adInformations: Map<String, String>) {
        var _toLog = ""
        adInformations.entries.forEach {
            _toLog += "${it.key}/${it.value} "
        }
        log("Ad informations received from GTRF : $_toLog")
        handler.post {
            listener.onAdInformationsReceived(adInformations)
        }
    }

    /**
     * Setting AWAITING_METRICS makes the next onMetrics reposition this slot even if its metrics
     * did not change.
     */
    override fun onSlotReady(selector: String) {
        adList[selector]?.let {
            it.state = AdItem.State.AWAITING_METRICS
        }
        log("$selector : Slot ready. Requesting metrics.")
        requestMetrics()
    }

    /**
     * Each width is passed to loadAndInject for the matching selector, and unknown selectors are
     * ignored.
     */
    override fun onAdSlotWidth(adSlotWidths: Map<String, Int>) {
        log("Ad slot widths received.")

        handler.post {
            adSlotWidths.entries.forEach { _entry ->
                adList[_entry.key]?.let { _item ->
                    loadAndInject(_item, _entry.value)
                }
            }
        }
    }

    /**
     * The context is set before anything calls top() or toString(). An awaited slot or changed
     * metrics leads to MUST_BE_POSITIONED, and otherwise the item becomes READY. draw then runs
     * once for the whole batch.
     */
    override fun onMetrics(metrics: HashMap<String, Metrics>) {
        log("Metric received.")

        handler.post {
            metrics.entries.forEach { _entry ->
                _entry.value.context = context
                adList[_entry.key]?.let { _item ->
                    log("${_item.selector} : Metrics is ${_entry.value}. Previous was ${_item.slotMetrics}.")

                    if (_item.state == AdItem.State.AWAITING_METRICS || _item.slotMetrics != _entry.value) {
                        _item.slotMetrics = _entry.value
                        _item.state = AdItem.State.MUST_BE_POSITIONED
                    } else {
                        _item.state = AdItem.State.READY
                    }
                }
            }

            draw()
        }
    }

    override fun onError(message: String) {
        log("ERROR : $message")
    }

    //endregion

    internal fun getJavaScriptFunction(_functionName: String, vararg _params: Any?) : String {
        var _function = "GTRFInterface.$_functionName("
        _params.forEachIndexed { index, param ->
            _function += when (param) {
                is String -> {
                    "'${_params[index]}'"
                }
                is List<*> -> {
                    (param as List<*>).joinToString(",", "[", "]" , transform = GamAdsHelperGetJavaScriptFunctionClosure)
                }
                else -> {
                    param.toString()
                }
            }
            if (index < _params.size - 1) {
                _function += ", "
            }
        }
        _function += ");"
        return _function
    }

    @SuppressLint("VisibleForTests")
    class AdItem(val selector: String, val positionKey: String, val position: Int, var slotMetrics: Metrics) {

        var adView: AdManagerAdView? = null

        /**
         * The ad's measured size in dp, set by the layout listener in loadAndInject and still 0
         * before the first layout.
         */
        var adWidth = 0
        var adHeight = 0

        var state = State.AWAITING_WIDTH

        /**
         * Centers the ad in its slot, in dp. With left 20, slot width 360 and adWidth 300, the
         * offset is 20 + 30 = 50.
         */
        fun leftOffset(): Int = slotMetrics.left + (slotMetrics.width - adWidth) / 2

        enum class State {
            AWAITING_WIDTH,
            LOADED,
            AWAITING_METRICS,
            MUST_BE_POSITIONED,
            READY
        }
    }

    /**
     * Slot position and width in dp as reported by the page. The context must be set before top()
     * or toString(), or the lateinit access throws.
     */
    class Metrics(private val rawTop: Int = 0, val left: Int = 0, val width: Int = 0) {
        lateinit var context: Context
        /**
         * Adds 16 dp before converting, so a rawTop of 100 becomes 116 dp in pixels.
         */
        fun top() : Int = (rawTop + 16)._toPixelFromDp(context)
        /**
         * Compares only the raw dp values and ignores the context, so onMetrics can tell whether a
         * slot moved.
         */
        override fun equals(_other: Any?): Boolean {
            return if (_other is Metrics) {
                rawTop == _other.rawTop && left == _other.left && width == _other.width
            } else super.equals(_other)
        }
        override fun toString(): String = "[top: ${top()}, left : ${left._toPixelFromDp(context)}, width: ${width._toPixelFromDp(context)}]"
    }

    // region Logging

    internal fun log(_message: String) {
        // Messages go to Log.w under LOG_TAG only while isDebug is true.
        if (isDebug) {
            Log.w(LOG_TAG, _message)
        }
    }
    //endregion

    //region Internal Values
    private var isDebug = false

    /**
     * The function names are those called on the page's GTRFInterface object through
     * getJavaScriptFunction.
     */
    companion object {
        private const val LOG_TAG = "NATIVE_ADS"
        private const val INSERT_SLOT = "insertAdSlot"
        private const val UPDATE_SLOT = "updateAdSlot"
        private const val GET_WIDTHS = "getAdSlotWidths"
        private const val GET_METRICS = "getAdSlotMetrics"
    }
    //endregion
}
