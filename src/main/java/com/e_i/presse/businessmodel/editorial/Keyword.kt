/*
 * Serializable tag holding a display name, a relative URL and a section.
 */
package com.e_i.presse.businessmodel.editorial

import java.io.Serializable

class Keyword(val name: String, val relativeUrl: String, val section: String) : Serializable {
    companion object {
        const val serialVersionUID = -1109051062075254389L
    }
}
