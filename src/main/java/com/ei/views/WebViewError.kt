/*
 * Carries the URL, error code and description of a failed web view load as read-only nullable
 * values, printed together by toString.
 */
package com.ei.views

class WebViewError : Object {

    val url : String?
    val errorCode : Int?
    val description : String?

    constructor(url: String?, errorCode: Int?, description: String?) {
        this.url = url
        this.errorCode = errorCode
        this.description = description
    }

    override fun toString() : String {
        return "url $url errorCode $errorCode description $description"
    }
}
