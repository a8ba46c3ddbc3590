/*
 * Wraps a nullable Android SslError in a read-only field, passed to onReceivedError beside a
 * WebViewError.
 */
package com.ei.views

import android.net.http.SslError

class WebViewSslError : Object {

    val error : SslError?

    constructor(error: SslError?) {
        this.error = error
    }
}
