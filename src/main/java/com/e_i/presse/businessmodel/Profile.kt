/*
 * Holds a user's profile as read-only, serializable values; the nested Title enum maps numeric
 * title ids to constants.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable
import java.util.Date

/**
 * Describes the user profile information.
 */
class Profile(val email: String, val country: Int, val zipCode: String, val townName: String,
              val townKey: String, val title: Title, val lastName: String, val firstName: String,
              val address: String, val phoneNumber: String, val birthday: Date, @JvmField val hasAuthorizedWebsiteEmailing: Boolean,
              @JvmField val hasAuthorizedPartnersEmailing: Boolean, val isTiers: Boolean = false) : Serializable {

    enum class Title constructor(val id: Int) {
        M( 1),
        Mme(2),
        Mlle( 3);

        companion object {
            /**
             * Scans the constants in declaration order and returns the one whose id matches; an
             * unknown id such as 0 or 4 falls back to M rather than failing.
             */
            fun getTitle(id: Int): Title {
                for (title in values()) {
                    if (title.id == id) return title
                }
                return M
            }
        }
    }

    companion object {
        const val serialVersionUID = -4638902504344210921L
    }
}
