/*
 * Serializable notification option identified by its key; equals ignores title and isPrimary.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable

class NotificationModel(
        val key: String,
        val title: String,
        val isPrimary: Boolean
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (other is NotificationModel) {
            return this.key == other.key
        }
        // Other types and null reach Any's identity check, which fails.
        return super.equals(other)
    }

    companion object {
        const val serialVersionUID = -6186062430505446991L
    }
}
