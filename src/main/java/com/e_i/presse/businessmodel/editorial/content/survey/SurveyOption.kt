/*
 * Holds one survey answer with its vote count and position; two options are equal when their keys
 * match, whatever their votes or description.
 */
package com.e_i.presse.businessmodel.editorial.content.survey

import java.io.Serializable

class SurveyOption(
    val key: String,
    val description: String?,
    val numberOfVotesReceived: Int,
    val position: Int,
) : Serializable {

    companion object {
        const val serialVersionUID = 7393051743237689777L
    }

    override fun equals(other: Any?): Boolean {
        return if (other is SurveyOption) {
            key == other.key
        } else {
            super.equals(other)
        }
    }
}
