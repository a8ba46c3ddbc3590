/*
 * Models one entry of a live feed, typed by InstantType and tied to a TeamType side, whose
 * identity rests on key alone.
 */
package com.e_i.presse.businessmodel.editorial.content.live

import com.e_i.presse.businessmodel.editorial.Image

import java.io.Serializable

class LiveInstant(
        val type: InstantType,
        val team: TeamType,
        val key: String, // identifiant unique pour faire du distinct
        val time: String?,
        val text: String,
        val isHighLight: Boolean,
        val image: Image?) : Serializable {

    /**
     * Only key is compared, so two instants with the same key but different text or time are
     * equal; null or any other type falls back to identity and gives false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is LiveInstant) {
            this.key == other.key
        } else {
            super.equals(other)
        }
    }

    /**
     * Matches equals, so hashed sets and distinct() drop repeats by key.
     */
    override fun hashCode(): Int = key.hashCode()

    companion object {
        const val serialVersionUID = 294518847733068481L
    }

    enum class InstantType {
        DEFAULT,
        SOCCER_GOAL,
        SOCCER_FAULT,
        SOCCER_YELLOW_CARD,
        SOCCER_RED_CARD,
        SOCCER_CORNER,
        SOCCER_FREE_KICK,
        SOCCER_PENALTY,
        HALF_TIME,
        GOAL,
        FAULT,
        SUBSTITUTION,
        END,
        OUT,
        TRY,
        PENALITE,
        DROP,
        RED_CARD,
        YELLOW_CARD,
        TRANSFORMATION,
        FREE_THROWS,
        GAME_START,
        GAME_RESUME
    }

    enum class TeamType {
        NONE, LOCAL, VISITOR;
    }
}
