/*
 * Wraps a WebView file-path callback as a function: a chosen Uri is sent as a one-element array,
 * and no choice is sent as null.
 */
package com.ei.views

import android.net.Uri
import android.webkit.ValueCallback

internal class EiWebViewShowFileChooserListener constructor(
    private val filePathCallback: ValueCallback<Array<out Uri>>
) : (Uri?) -> Unit {

    override fun invoke(uri: Uri?) {
        if (uri == null) {
            filePathCallback.onReceiveValue(null)
        } else {
            filePathCallback.onReceiveValue(arrayOf<Uri>(uri))
        }
    }
}
