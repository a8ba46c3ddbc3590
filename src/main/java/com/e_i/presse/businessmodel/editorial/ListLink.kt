package com.e_i.presse.businessmodel.editorial

import java.io.Serializable

/**
 * A link displayed with a list of contents: its title and the url it opens.
 */
class ListLink(val title: String, val url: String) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
