/*
 * Pairs a link url with its display label as a serializable value that equals another only when
 * both strings match.
 */
package com.e_i.presse.businessmodel.editorial.content.blocautoredac

import java.io.Serializable

class BlocAutoRedacCta(val url: String, val label: String) : Serializable {

    /**
     * The exact class check returns false for null or any other type before the cast.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other?.javaClass != BlocAutoRedacCta::class.java -> false
            else -> {
                other as BlocAutoRedacCta
                url == other.url && label == other.label
            }
        }
    }

    override fun toString(): String {
        return "BlocAutoRedacCta{" +
                "url='" + url + '\'' +
                ", label='" + label + '\'' +
                '}'
    }

    companion object {
        const val serialVersionUID = -3792143433337896326L
    }
}
