/*
 * Base for rich-content components, carrying their html and sign count; subclasses add typed
 * fields.
 */
package com.e_i.presse.businessmodel.editorial.content.richcontent

import java.io.Serializable

open class BaseComponent(
        val html: String,
        val numberOfSigns: Int
) : Serializable {

    companion object {
        const val serialVersionUID = -3807004436552667058L
    }
}
