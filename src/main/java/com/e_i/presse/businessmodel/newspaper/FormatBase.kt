package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable

/*
 * Treatment, as sent by provider, as well as actual mobile user right, for an edition format.
 */
open class FormatBase(
        private val isRequiresResourceToBeViewed: Boolean,
        private val isUserGrantedAccess: Boolean
) : Serializable {
    companion object {
        const val serialVersionUID = 6143414415449460837L
    }

    /**
     * Public accessor for the private property, callable under the same name from Kotlin and Java.
     */
    fun isRequiresResourceToBeViewed(): Boolean {
        return isRequiresResourceToBeViewed
    }

    /**
     * Same pattern as above for the access flag.
     */
    fun isUserGrantedAccess(): Boolean {
        return isUserGrantedAccess
    }
}
