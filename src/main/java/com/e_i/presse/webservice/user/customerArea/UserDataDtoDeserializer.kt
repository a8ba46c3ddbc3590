/*
 * Turns a JSON object into a UserDataDto by reading each known key on its own and keeping a
 * default (0, false, null or title M) when the key is missing or JSON null. formMode, cgu and
 * hasValidatedCGU go straight into the DTO. The profile fields are gathered into locals and
 * combined into a Profile and User only when the identity checks pass. ParserUtils supplies the
 * presence test and the UTC date parsing, and Gson reaches deserialize through the adapter that
 * GetUserDataParser registers.
 */
package com.e_i.presse.webservice.user.customerArea

import com.e_i.presse.businessmodel.Profile
import com.e_i.presse.businessmodel.User
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Date

class UserDataDtoDeserializer : JsonDeserializer<com.e_i.presse.webservice.user.customerArea.UserDataDto> {
    companion object {
        /**
         * Key names as they appear in the JSON; HAS_VALIDATED_CGU_KEY is "hasValidatedCGU" with a
         * capital CGU, unlike the DTO property hasValidatedCgu.
         */
        private val FORM_MODE_KEY = "formMode"
        private val CGU_KEY = "cgu"
        private val HAS_VALIDATED_CGU_KEY = "hasValidatedCGU"
        private val USERNAME_KEY = "username"
        private val EMAIL_KEY = "email"
        private val ZIPCODE_KEY = "zipcode"
        private val TOWN_NAME_KEY = "townName"
        private val TOWN_KEY_KEY = "townKey"
        private val LAST_NAME_KEY = "lastName"
        private val FIRST_NAME_KEY = "firstName"
        private val PHONE_NUMBER_KEY = "phoneNumber"
        private val ADDRESS_KEY = "address"
        private val COUNTRY_KEY = "country"
        private val HAS_AUTHORIZED_EMAILING_KEY = "hasAuthorizedWebsiteEmailing"
        private val HAS_AUTHORIZED_PARTNERS_EMAILING_KEY = "hasAuthorizedPartnersEmailing"
        private val BIRTHDAY_KEY = "birthday"
        private val TITLE_KEY = "title"
        private val TIERS_KEY = "tiers"
    }

    /**
     * Yields null instead of a DTO when the element is absent, JSON null or not an object, so a
     * JSON array or a bare string produces no UserDataDto rather than an exception.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): com.e_i.presse.webservice.user.customerArea.UserDataDto? {
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject

            var formMode = 0
            // Each block below follows one pattern: a missing or JSON null key keeps the default,
            // while a present value that cannot be converted throws and aborts the whole parse,
            // e.g. formMode "abc" makes asInt throw NumberFormatException.
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, FORM_MODE_KEY)) {
                formMode = jsonObject.get(FORM_MODE_KEY).asInt
            }
            var cgu: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CGU_KEY)) {
                cgu = jsonObject.get(CGU_KEY).asString
            }
            var hasValidatedCgu = false
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HAS_VALIDATED_CGU_KEY)) {
                hasValidatedCgu = jsonObject.get(HAS_VALIDATED_CGU_KEY).asBoolean
            }

            var username: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, USERNAME_KEY)) {
                username = jsonObject.get(USERNAME_KEY).asString
            }
            var email: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, EMAIL_KEY)) {
                email = jsonObject.get(EMAIL_KEY).asString
            }
            var zipcode: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ZIPCODE_KEY)) {
                zipcode = jsonObject.get(ZIPCODE_KEY).asString
            }
            var townName: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TOWN_NAME_KEY)) {
                townName = jsonObject.get(TOWN_NAME_KEY).asString
            }
            var townKey: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TOWN_KEY_KEY)) {
                townKey = jsonObject.get(TOWN_KEY_KEY).asString
            }
            var lastName: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LAST_NAME_KEY)) {
                lastName = jsonObject.get(LAST_NAME_KEY).asString
            }
            var firstName: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, FIRST_NAME_KEY)) {
                firstName = jsonObject.get(FIRST_NAME_KEY).asString
            }
            var phoneNumber: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PHONE_NUMBER_KEY)) {
                phoneNumber = jsonObject.get(PHONE_NUMBER_KEY).asString
            }
            var address: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ADDRESS_KEY)) {
                address = jsonObject.get(ADDRESS_KEY).asString
            }
            // Unlike the other location fields, country is an integer; it defaults to 0 when
            // absent and is passed to Profile as is.
            var country = 0
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, COUNTRY_KEY)) {
                country = jsonObject.get(COUNTRY_KEY).asInt
            }
            var hasAuthorizedWebsiteEmailing = false
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HAS_AUTHORIZED_EMAILING_KEY)) {
                hasAuthorizedWebsiteEmailing = jsonObject.get(HAS_AUTHORIZED_EMAILING_KEY).asBoolean
            }
            var hasAuthorizedPartnersEmailing = false
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HAS_AUTHORIZED_PARTNERS_EMAILING_KEY)) {
                hasAuthorizedPartnersEmailing = jsonObject.get(HAS_AUTHORIZED_PARTNERS_EMAILING_KEY).asBoolean
            }
            var birthday: Date? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, BIRTHDAY_KEY)) {
                // The birthday arrives as a string and is converted by
                // ParserUtils.parseDateInLineUtc; only a non-null result lets a User be built
                // below.
                val birthdayStr = jsonObject.get(BIRTHDAY_KEY).asString
                birthday = ParserUtils.parseDateInLineUtc(birthdayStr)
            }
            // Title M is the fallback only for an absent or null key; a present integer is mapped
            // solely by Profile.Title.getTitle.
            var title = Profile.Title.M
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) {
                val titleInt = jsonObject.get(TITLE_KEY).asInt
                title = Profile.Title.getTitle(titleInt)
            }
            var tiers = false
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TIERS_KEY)) {
                tiers = jsonObject.get(TIERS_KEY).asBoolean
            }

            // A user is only built when username, email and birthday are all present
            var user: User? = null
            // isNullOrEmpty rejects empty strings too, so username "" or email "" leaves user null
            // even with a valid birthday; this check also guarantees that email is non-null where
            // it is forced with !!.
            if (!username.isNullOrEmpty() && !email.isNullOrEmpty() && birthday != null) {
                // Optional text fields missing from the JSON are replaced by empty strings, so
                // Profile receives no nulls for them; e.g. an absent townKey becomes "".
                val profile =
                        Profile(email!!,
                                country,
                                zipcode ?: "",
                                townName ?: "",
                                townKey ?: "",
                                title,
                                lastName ?: "",
                                firstName ?: "",
                                address ?: "",
                                phoneNumber ?: "",
                                birthday,
                                hasAuthorizedWebsiteEmailing,
                                hasAuthorizedPartnersEmailing,
                                tiers)
                user = User(username, profile)
            }

            // The top-level fields are returned even when user is null, so callers must cope with
            // a DTO that has no user; e.g. {"formMode":2} gives user null, formMode 2, cgu null,
            // hasValidatedCgu false.
            return UserDataDto(user, formMode, cgu, hasValidatedCgu);
        }
        // Reached for absent, JSON null or non-object input; this null becomes Gson's result for
        // the value.
        return null
    }
}
