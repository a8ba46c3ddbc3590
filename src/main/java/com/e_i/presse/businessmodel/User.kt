/*
 * Pairs a username with an optional profile; two users are equal when their usernames match,
 * whatever their profiles, and the class is serializable.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * Describe a user
 */
class User (
    val username: String,
    val profile: Profile?
)
: Serializable {

    companion object {
        const val serialVersionUID = -3594356276208566384L
    }

    override fun equals(other: Any?): Boolean {
        return if (other is User) {
            username == other.username
        } else {
            super.equals(other)
        }
    }
}
