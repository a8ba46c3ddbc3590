/*
 * Serializable image reference made of a URL and an optional caption.
 */
package com.e_i.presse.businessmodel.editorial

import java.io.Serializable

class Image(val url: String, val caption: String?) : Serializable {
    companion object {
        const val serialVersionUID = -3792143433337896326L
    }

    /**
     * Two images are equal whenever their URLs match, whatever their captions.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Image)
            return this.url == other.url
        else
            super.equals(other)
    }

    override fun toString(): String {
        return "Image{url='$url', caption='$caption'}"
    }
}
