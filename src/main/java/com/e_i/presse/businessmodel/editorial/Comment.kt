/*
 * Holds one user comment with its author, date and an optional avatar image.
 */
package com.e_i.presse.businessmodel.editorial

import java.io.Serializable
import java.util.Date

class Comment(val title: String, val text: String, val author: String, val date: Date, val avatar: Image?) :
        Serializable {
    companion object {
        const val serialVersionUID = 7627043311487859021L
    }

    /**
     * Equality checks author and title only; any other type falls back to identity comparison.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Comment) {
            this.author == other.author && this.title == other.title
        } else
            super.equals(other)
    }
}
