/*
 * Analytics property map that can normalize one date field in place.
 */
package com.e_i.presse.businessmodel.editorial

import com.e_i.presse.extensions._parseOrNull
import java.util.Date
import java.util.HashMap

class PianoAnalyticProperties : HashMap<String, Any>() {
    /**
     * Replaces a String dimension22 in yyyy/MM/dd HH:mm:ss form with its parsed Date, and removes
     * the key when parsing yields null; a non-String value stays unchanged.
     */
    fun normalize() {
        if (this.containsKey("dimension22") && this["dimension22"] is String) {
            val date = Date()._parseOrNull((this["dimension22"] as String), "yyyy/MM/dd HH:mm:ss")
            if (date == null)
                remove("dimension22")
            else
                this["dimension22"] = date
        }
    }
}
