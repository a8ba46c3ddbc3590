/*
 * A serializable record that pairs a content id with a date.
 */
package com.e_i.presse.businessmodel.editorial.history

import java.io.Serializable
import java.util.Date

class ContentHistory(val id: String, val date: Date) : Serializable {

    companion object {
        private const val serialVersionUID = 1018826791959389228L
    }
}
