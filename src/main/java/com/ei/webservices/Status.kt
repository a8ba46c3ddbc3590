/*
 * Holds a return code, which stays -1 until set, and an optional message.
 */
package com.ei.webservices

import java.io.Serializable

class Status : Serializable {
    var returnCode = -1
    var returnMessage: String? = ""
}
