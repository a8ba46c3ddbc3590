/*
 * Serializable holder pairing a version State with an optional url and message.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable

class ApplicationVersionState(
        val state: State,
        val url: String?,
        val message: String?
) : Serializable {

    enum class State {
        LATEST,
        OLDER,
        OUTDATED
    }

    companion object {

        /**
         * Fixed id checked when deserializing stored instances.
         */
        const val serialVersionUID = -961493397306840387L
    }
}
