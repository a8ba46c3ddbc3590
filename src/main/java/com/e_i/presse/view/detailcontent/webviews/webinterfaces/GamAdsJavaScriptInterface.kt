/*
 * Bridges an ad script running in a WebView to a native Listener. Construction reads the gamAds.js
 * asset, fills in its placeholders and wraps it in the javaScript snippet that the host evaluates
 * in the page. The page then calls the @JavascriptInterface methods, which parse JSON arrays into
 * maps and hand them to the listener set through setListener. Parse failures are reported through
 * Listener.onError rather than thrown, and calls made while no listener is set are dropped.
 */
package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.content.Context
import android.util.Base64
import android.webkit.JavascriptInterface

import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.helpers.nativeads.gam.GamAdsHelper
import com.google.gson.JsonParser

import java.io.IOException
import java.io.InputStream
import java.util.HashMap

class GamAdsJavaScriptInterface(context: Context) {

    companion object {
        /**
         * Inserted into the script as decimal text in place of the vertical spacing placeholder.
         */
        const val VERTICAL_SPACING = 16

        /**
         * Replaces the bridge name placeholder in the script, so wherever the asset writes that
         * placeholder, it gets this value.
         */
        const val TAG = "GTRFInterface"

        // Js keys
        private const val BRIDGE_NAME_KEY = "\${BRIDGE_NAME}"
        private const val VERTICAL_SPACING_KEY = "\${VERTICAL_SPACING}"

        // Json keys
        private const val DIV_ID_KEY = "divId"
        private const val POSITION_KEY = "position"
        private const val TOP_KEY = "top"
        private const val LEFT_KEY = "left"
        private const val WIDTH_KEY = "width"
    }

    /**
     * Assigned only on the success path of loadJavaScript. If reading the asset throws, it stays
     * unset, and reading it throws UninitializedPropertyAccessException.
     */
    lateinit var javaScript: String
        private set
    /**
     * Null until setListener is called. Until then, every bridge method discards its result.
     */
    private var listener : Listener? = null

    init {
        // Load js from file and adjust values
        loadJavaScript(context)
    }

    private fun loadJavaScript(context: Context) {
        var inputStream : InputStream? = null
        try {
            inputStream = context.assets.open("gamAds.js")

            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)

            // Substitutes both placeholders, so for example every ${VERTICAL_SPACING} becomes 16.
            // The text is then turned back into UTF-8 bytes for Base64 encoding.
            val javaScriptContent = String(buffer, Charsets.UTF_8)
                .replace(BRIDGE_NAME_KEY, TAG)
                .replace(VERTICAL_SPACING_KEY, VERTICAL_SPACING.toString())
                .toByteArray(Charsets.UTF_8)

            // The script is passed Base64-encoded and decoded in the page by window.atob, so
            // quotes or line breaks inside it cannot end the single-quoted JavaScript literal. Any
            // earlier element with id gamAdsJs is removed first, so evaluating the snippet again
            // replaces the injected script instead of adding a second copy.
            javaScript = """
                        (function() {
                            var scriptElement = document.getElementById('gamAdsJs'); 
                            if(scriptElement) scriptElement.remove(); 
                            var script = document.createElement('script');
                            script.innerHTML = window.atob('${Base64.encodeToString(javaScriptContent, Base64.NO_WRAP)}');
                            script.setAttribute('id', 'gamAdsJs');
                            script.setAttribute('type', 'text/javascript'); 
                            document.body.appendChild(script);
                        })()
                    """.trimMargin()

        } catch (ex: Exception) {
            // Any failure, including a missing asset, is only printed, and javaScript is left
            // unassigned.
            ex.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Passing null detaches the current listener.
     */
    fun setListener(newListener : Listener?) {
        listener = newListener
    }

    /**************************                Interface Start             **************************/
    interface Listener {
        fun onAdInformationsReceived(adInformations: Map<String, String>)
        fun onError(message: String)

        fun onSlotReady(selector: String)
        fun onDfpAdsJsReady()

        fun onAdSlotWidth(adSlotWidths: Map<String, Int>)
        fun onMetrics(metrics: HashMap<String, GamAdsHelper.Metrics>)
    }
    /**************************                Interface End               **************************/

    /**************************                WebView JS Interface Start             **************************/

    @Suppress("KotlinJniMissingFunction")
    @JavascriptInterface
    fun displayAds(jsonStr: String) {
        // Expects a JSON array of objects with position and divId. Only entries where both are
        // non-empty are kept, and the map is keyed by position, so a later duplicate wins:
        // [{"position":"top","divId":"a"},{"position":"top","divId":"b"}] yields {top=b}. A root
        // that is not an array yields an empty map, which is still delivered.
        try {
            val adInformations = mutableMapOf<String, String>()

            val mainElement = JsonParser.parseString(jsonStr)
            if(mainElement != null && !mainElement.isJsonNull && mainElement.isJsonArray) {
                mainElement.asJsonArray.forEach { element ->
                    if(element != null && !element.isJsonNull && element.isJsonObject) {
                        val jsonObject = element.asJsonObject

                        // A value Gson cannot read as a string, such as an object, throws and
                        // lands in the catch, so one bad entry discards the whole batch in favour
                        // of onError.
                        val position = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, POSITION_KEY)) jsonObject.get(POSITION_KEY).asString else null
                        val divId = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, DIV_ID_KEY)) jsonObject.get(DIV_ID_KEY).asString else null

                        if (!position.isNullOrEmpty() && !divId.isNullOrEmpty()) {
                            adInformations[position] = divId
                        }
                    }
                }
            }

            listener?.onAdInformationsReceived(adInformations)

        } catch (ex: Exception) {
            listener?.onError("Function displayAds - Json parse failed : ${ex.message}\n${ex.stackTraceToString()}")
        }
    }

    @Suppress("KotlinJniMissingFunction")
    @JavascriptInterface
    fun onSlotReady(selector: String) {
        // Bridge methods run on the WebView's JavaScript thread, not the main thread, so listeners
        // that touch views must switch threads; this holds for every bridge method here.
        listener?.onSlotReady(selector)
    }

    @Suppress("KotlinJniMissingFunction")
    @JavascriptInterface
    fun onDfpAdsJsLibReady() {
        listener?.onDfpAdsJsReady()
    }

    @Suppress("KotlinJniMissingFunction")
    @JavascriptInterface
    fun onMetrics(jsonStr: String) {
        // Builds one Metrics per divId from top, left and width. Each value is read as a double
        // and truncated toward zero by toInt, with 0 for a missing value:
        // {"divId":"x","top":120.7,"left":-3.9} gives Metrics(120, -3, 0). Entries without a divId
        // are dropped, and a repeated divId keeps its last entry.
        try {
            val adMetrics = hashMapOf<String, GamAdsHelper.Metrics>()

            val mainElement = JsonParser.parseString(jsonStr)
            if(mainElement != null && !mainElement.isJsonNull && mainElement.isJsonArray) {
                mainElement.asJsonArray.forEach { element ->
                    if(element != null && !element.isJsonNull && element.isJsonObject) {
                        val jsonObject = element.asJsonObject

                        val divId = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, DIV_ID_KEY)) jsonObject.get(DIV_ID_KEY).asString else null
                        val top = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, TOP_KEY)) jsonObject.get(TOP_KEY).asDouble.toInt() else 0
                        val left = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, LEFT_KEY)) jsonObject.get(LEFT_KEY).asDouble.toInt() else 0
                        val width = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, WIDTH_KEY)) jsonObject.get(WIDTH_KEY).asDouble.toInt() else 0

                        if (!divId.isNullOrEmpty()) {
                            adMetrics[divId] = GamAdsHelper.Metrics(top, left, width)
                        }
                    }
                }
            }

            listener?.onMetrics(adMetrics)

        } catch (ex: Exception) {
            listener?.onError("Function onMetrics - Json parse failed : ${ex.message}\n${ex.stackTraceToString()}")
        }
    }

    @Suppress("KotlinJniMissingFunction")
    @JavascriptInterface
    fun onAdSlotWidths(jsonStr: String) {
        // Uses the same parsing as onMetrics but keeps only the width, so {"divId":"x"} maps x to
        // 0.
        try {
            val adSlotWidth = mutableMapOf<String, Int>()

            val mainElement = JsonParser.parseString(jsonStr)
            if(mainElement != null && !mainElement.isJsonNull && mainElement.isJsonArray) {
                mainElement.asJsonArray.forEach { element ->
                    if(element != null && !element.isJsonNull && element.isJsonObject) {
                        val jsonObject = element.asJsonObject

                        val divId = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, DIV_ID_KEY)) jsonObject.get(DIV_ID_KEY).asString else null
                        val width = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, WIDTH_KEY)) jsonObject.get(WIDTH_KEY).asDouble.toInt() else 0

                        if (!divId.isNullOrEmpty()) {
                            adSlotWidth[divId] = width
                        }
                    }
                }
            }

            listener?.onAdSlotWidth(adSlotWidth)

        } catch (ex: Exception) {
            listener?.onError("Function onAdSlotWidths - Json parse failed : ${ex.message}\n${ex.stackTraceToString()}")
        }
    }

    @Suppress("KotlinJniMissingFunction")
    @JavascriptInterface
    fun onError(message: String) {
        // Forwards errors raised by the page unchanged, through the same callback the parse errors
        // use.
        listener?.onError(message)
    }
    /**************************                WebView JS Interface End               **************************/
}
