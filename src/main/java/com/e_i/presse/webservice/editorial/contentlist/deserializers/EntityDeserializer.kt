/*
 * Reads a JSON object describing an entity into EntityInfos, with name as the only mandatory
 * field. Each other field is read only when ParserUtils.checkPresenceAndNotNullValue accepts its
 * key, and otherwise becomes null. Dates are converted by ParserUtils helpers, and the list of
 * additional links is handed back to Gson through the deserialization context.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.content.EntityInfos
import com.e_i.presse.businessmodel.editorial.content.EntityLink
import com.e_i.presse.businessmodel.editorial.content.Gender
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class EntityDeserializer: JsonDeserializer<EntityInfos> {

    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): EntityInfos? {
        // Arrays and primitives yield null instead of an entity.
        if(json.isJsonNull || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject

        return with(ParserUtils) {
            val name = if(jsonObject.checkPresenceAndNotNullValue(NAME_KEY))
                jsonObject.get(NAME_KEY).asString else null
            // The return inside with exits deserialize itself because with is inline, so an entity
            // without a name is dropped entirely.
            if(name == null) {
                return null
            }
            // A key that is present but holds an object or array makes Gson's asString throw
            // rather than be treated as absent; this holds for every string field below.
            val image = if(jsonObject.checkPresenceAndNotNullValue(IMAGE_KEY))
                jsonObject.get(IMAGE_KEY).asString else null
            val description = if(jsonObject.checkPresenceAndNotNullValue(DESCRIPTION_KEY))
                jsonObject.get(DESCRIPTION_KEY).asString else null
            val headline = if(jsonObject.checkPresenceAndNotNullValue(HEADLINE_KEY))
                jsonObject.get(HEADLINE_KEY).asString else null
            val headlineUrl = if(jsonObject.checkPresenceAndNotNullValue(HEADLINE_URL_KEY))
                jsonObject.get(HEADLINE_URL_KEY).asString else null
            // Birthday and death are parsed with parseDate, while lastUpdate below uses
            // parseDateWithTime; either result is passed to EntityInfos unchanged.
            val birthday = if(jsonObject.checkPresenceAndNotNullValue(BIRTHDAY_KEY))
                parseDate(jsonObject.get(BIRTHDAY_KEY).asString) else null
            val placeOfBirth = if(jsonObject.checkPresenceAndNotNullValue(PLACE_OF_BIRTH_KEY))
                jsonObject.get(PLACE_OF_BIRTH_KEY).asString else null
            val death = if(jsonObject.checkPresenceAndNotNullValue(DEATH_KEY))
                parseDate(jsonObject.get(DEATH_KEY).asString) else null
            val placeOfDeath = if(jsonObject.checkPresenceAndNotNullValue(PLACE_OF_DEATH_KEY))
                jsonObject.get(PLACE_OF_DEATH_KEY).asString else null
            // Any present value other than exactly "male" maps to FEMALE, so "Male" or "other"
            // both become Gender.FEMALE.
            val gender = if(jsonObject.checkPresenceAndNotNullValue(GENDER_KEY))
                (if(jsonObject.get(GENDER_KEY).asString == GENDER_MALE_VALUE)
                    Gender.MALE else Gender.FEMALE) else null
            val lastUpdate = if(jsonObject.checkPresenceAndNotNullValue(LAST_UPDATE_KEY))
                parseDateWithTime(jsonObject.get(LAST_UPDATE_KEY).asString) else null
            // Each element of the additionalLinks array is deserialized as an EntityLink through
            // deserializeList, using the Gson context.
            val additionnalLinks = if(jsonObject.checkPresenceAndNotNullValue(ADDITIONNAL_LINKS_KEY))
                    deserializeList(context, jsonObject.get(ADDITIONNAL_LINKS_KEY), EntityLink::class.java) else null

            // Arguments are positional, so their order must match the EntityInfos constructor.
            EntityInfos(
                    name,
                    image,
                    description,
                    headline,
                    headlineUrl,
                    birthday,
                    placeOfBirth,
                    death,
                    placeOfDeath,
                    gender,
                    lastUpdate,
                    additionnalLinks,
            )
        }
    }

    companion object {

        private const val NAME_KEY = "name"
        private const val IMAGE_KEY = "image"
        private const val DESCRIPTION_KEY = "description"
        private const val HEADLINE_KEY = "headline"
        private const val HEADLINE_URL_KEY = "headlineUrl"
        private const val BIRTHDAY_KEY = "birthday"
        private const val PLACE_OF_BIRTH_KEY = "placeOfBirth"
        private const val DEATH_KEY = "death"
        private const val PLACE_OF_DEATH_KEY = "placeOfDeath"
        private const val GENDER_KEY = "gender"
        private const val GENDER_MALE_VALUE = "male"
        private const val ADDITIONNAL_LINKS_KEY = "additionalLinks"
        private const val LAST_UPDATE_KEY = "lastUpdate"
    }
}
