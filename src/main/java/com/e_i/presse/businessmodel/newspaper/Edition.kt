package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable

/*
 * DTO for an edition.
 */
class Edition(
        val code: String,
        val label: String
) : Serializable {
    companion object {
        /**
         * Fixed UID; editions compare by code only, label ignored.
         */
        const val serialVersionUID = -593703733473752411L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is Edition) code == other.code else super.equals(other)
}
