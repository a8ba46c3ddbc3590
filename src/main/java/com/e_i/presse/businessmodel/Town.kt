package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * Describes a Town
 */
class Town (
    /** The name of the town.  */
    val name: String,
    /** The key of the town.  */
    val key: String
) : Serializable {

    companion object {
        @JvmField
        val serialVersionUID = -2680238027303371263L
    }

    /**
     * Towns match by key only; equal names with different keys stay distinct.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Town) {
            key == other.key
        } else {
            super.equals(other)
        }
    }

    /**
     * Shows just the name.
     */
    override fun toString(): String {
        return name
    }
}
