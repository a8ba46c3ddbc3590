/*
 * Turns one JSON object from a live feed into a LiveInstant, reading each field only when it is
 * present and non-null and otherwise keeping a default. deserialize reads type, key, chrono, text,
 * image, team and highlight in that order. The type and team strings pass through deserializeType
 * and deserializeTeam, which match wire strings to enum constants and send any unknown string to
 * DEFAULT or NONE. The image is handed, with the Gson context, to ParserUtils.deserializeObject.
 * The result is null when the input is not an object, when the context is null, or when key or
 * text is missing.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant.InstantType
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant.TeamType
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

/**
 * GSON deserializer for [LiveInstant]. Optional values must be null or absent.
 */
class LiveInstantDeserializer : JsonDeserializer<LiveInstant> {

    /**
     * JSON field names and the exact wire strings compared against them. Matching is by string
     * equality, so case matters.
     */
    companion object {

        private const val TYPE_KEY = "type"
        private const val KEY_KEY = "key"
        private const val TEXT_KEY = "text"
        private const val TEAM_KEY = "team"
        /**
         * The time value comes from the JSON field "chrono".
         */
        private const val TIME_KEY = "chrono"
        private const val IS_HIGHLIGHT_KEY = "highlight"
        private const val IMAGE_KEY = "image"

        /**
         * Teams arrive as one-letter codes. Any other string, or an absent team, becomes
         * TeamType.NONE.
         */
        private const val LOCAL_TEAM_VALUE = "l"
        private const val VISITOR_TEAM_VALUE = "v"

        private const val TYPE_DEFAULT_VALUE = "Default"

        private const val TYPE_END_VALUE = "End"
        private const val TYPE_GAME_RESUME_VALUE = "GameResume"
        private const val TYPE_HALF_TIME_VALUE = "HalfTime"
        private const val TYPE_OUT_VALUE = "Out"
        private const val TYPE_DROP_VALUE = "Drop"
        private const val TYPE_GAME_START_VALUE = "GameStart"
        private const val TYPE_GOAL_VALUE = "Goal"
        private const val TYPE_FAULT_VALUE = "Fault"
        private const val TYPE_TRY_VALUE = "Essai"
        private const val TYPE_PENALITE_VALUE = "Penalite"
        private const val TYPE_TRANSFORMATION_VALUE = "Transformation"

        private const val TYPE_YELLOW_CARD_VALUE = "YellowCard"
        private const val TYPE_RED_CARD_VALUE = "RedCard"
        private const val TYPE_SUBSTITUTION_VALUE = "Substitution"
        private const val TYPE_FREE_THROWS_VALUE = "FreeThrows"

        // Soccer types
        private const val TYPE_SOCCER_YELLOW_CARD_VALUE = "SoccerYellowCard"
        private const val TYPE_SOCCER_RED_CARD_VALUE = "SoccerRedCard"
        /**
         * These two wire values have no "Soccer" prefix, yet deserializeType maps them to
         * SOCCER_PENALTY and SOCCER_FREE_KICK.
         */
        private const val TYPE_SOCCER_PENALTY_VALUE = "Penalty"
        private const val TYPE_SOCCER_CORNER_VALUE = "SoccerCorner"
        private const val TYPE_SOCCER_GOAL_VALUE = "SoccerGoal"
        private const val TYPE_SOCCER_FREE_KICK_VALUE = "FreeKick"
        private const val TYPE_SOCCER_FAULT_VALUE = "SoccerFault"
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LiveInstant? {
        // The context is needed only for the image, but a null context still rejects the whole
        // instant.
        if (context != null && json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject: JsonObject = json.asJsonObject
            // Stays DEFAULT when "type" is absent or null. An unknown string also ends up as
            // DEFAULT through deserializeType.
            var type: InstantType = InstantType.DEFAULT
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)) {
                val typeString = jsonObject[TYPE_KEY].asString
                type = deserializeType(typeString)
            }

            var key: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY_KEY)) {
                key = jsonObject[KEY_KEY].asString
            }

            var time: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TIME_KEY)) {
                time = jsonObject[TIME_KEY].asString
            }

            var text: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TEXT_KEY)) {
                text = jsonObject[TEXT_KEY].asString
            }

            var image: Image? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IMAGE_KEY)) {
                image = ParserUtils.deserializeObject(context, jsonObject[IMAGE_KEY], Image::class.java)
            }

            var team: TeamType = LiveInstant.TeamType.NONE
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TEAM_KEY)) {
                val teamString = jsonObject[TEAM_KEY].asString
                team = deserializeTeam(teamString)
            }

            var isHighlight: Boolean = false
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IS_HIGHLIGHT_KEY)) {
                isHighlight = jsonObject[IS_HIGHLIGHT_KEY].asBoolean
            }

            // Required fields are checked only after every optional field has been read, so an
            // exception from a malformed optional field still propagates. For example,
            // {"key":"k1","text":"Hi"} yields type DEFAULT, team NONE, time null, image null and
            // highlight false.
            if (key == null || text == null) {
                return null
            }

            // The constructor takes team second, after type, which is not the order in which the
            // fields are parsed.
            return LiveInstant(type, team, key, time, text, isHighlight, image)
        }
        return null
    }

    /**
     * Exact match, with no trimming or case folding. For example, "Goal" gives GOAL, while "goal"
     * or "SoccerGoalX" falls to DEFAULT.
     */
    private fun deserializeType(type: String): InstantType {
        return when (type) {
            TYPE_DEFAULT_VALUE -> InstantType.DEFAULT

            // Soccer types
            TYPE_SOCCER_FAULT_VALUE -> InstantType.SOCCER_FAULT
            TYPE_SOCCER_FREE_KICK_VALUE -> InstantType.SOCCER_FREE_KICK
            TYPE_SOCCER_GOAL_VALUE -> InstantType.SOCCER_GOAL
            TYPE_SOCCER_CORNER_VALUE -> InstantType.SOCCER_CORNER
            TYPE_SOCCER_PENALTY_VALUE -> InstantType.SOCCER_PENALTY
            TYPE_SOCCER_RED_CARD_VALUE -> InstantType.SOCCER_RED_CARD
            TYPE_SOCCER_YELLOW_CARD_VALUE -> InstantType.SOCCER_YELLOW_CARD

            TYPE_TRANSFORMATION_VALUE -> InstantType.TRANSFORMATION
            TYPE_PENALITE_VALUE -> InstantType.PENALITE
            TYPE_FAULT_VALUE -> InstantType.FAULT
            TYPE_GOAL_VALUE -> InstantType.GOAL
            TYPE_TRY_VALUE -> InstantType.TRY
            TYPE_DROP_VALUE -> InstantType.DROP
            TYPE_OUT_VALUE -> InstantType.OUT
            TYPE_HALF_TIME_VALUE -> InstantType.HALF_TIME
            TYPE_GAME_START_VALUE -> InstantType.GAME_START
            TYPE_GAME_RESUME_VALUE -> InstantType.GAME_RESUME
            TYPE_END_VALUE -> InstantType.END

            TYPE_FREE_THROWS_VALUE -> InstantType.FREE_THROWS

            TYPE_SUBSTITUTION_VALUE -> InstantType.SUBSTITUTION

            TYPE_YELLOW_CARD_VALUE -> InstantType.YELLOW_CARD
            TYPE_RED_CARD_VALUE -> InstantType.RED_CARD
            else -> InstantType.DEFAULT
        }
    }

    /**
     * "l" gives LOCAL and "v" gives VISITOR. Uppercase "L", or any other value, gives NONE.
     */
    private fun deserializeTeam(team: String): TeamType {
        return when (team) {
            LOCAL_TEAM_VALUE -> TeamType.LOCAL
            VISITOR_TEAM_VALUE -> TeamType.VISITOR
            else -> TeamType.NONE
        }
    }
}
