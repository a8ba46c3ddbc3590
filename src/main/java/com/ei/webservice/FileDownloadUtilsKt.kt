/*
 * Reads OkHttp headers: Content-Type without parameters (empty when absent), and whether
 * Content-Disposition mentions attachment.
 */
package com.ei.webservice

import okhttp3.Headers

fun Headers.getMimeType(): String {
    val mimeType = this["Content-Type"]?:return ""
    return mimeType.split(";").dropLastWhile { it.isEmpty() }[0]
}

fun Headers.hasAttachment(): Boolean {
    return this["Content-Disposition"]?.contains("attachment")?:false
}
