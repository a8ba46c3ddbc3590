/*
 * Wraps a single-Uri WebView upload callback as a function that forwards the chosen Uri unchanged.
 */
package com.ei.views

import android.net.Uri
import android.webkit.ValueCallback

internal class EiWebViewOpenFileChooserListener constructor(
    private val uploadMsg: ValueCallback<Uri>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        uploadMsg.onReceiveValue(uri)
    }
}
