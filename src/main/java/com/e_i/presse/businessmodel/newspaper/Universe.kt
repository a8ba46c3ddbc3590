package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable

/*
 * DTO for a subscribed universe.
 */
class Universe(
        val code: String,
        val label: String
) : Serializable {
    companion object {
        const val serialVersionUID = -8959450669743981975L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is Universe) code == other.code else super.equals(other)

    /**
     * Hashes the same code that equals compares, so equal universes match as map keys.
     */
    override fun hashCode(): Int = code.hashCode()
}
