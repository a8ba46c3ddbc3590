/*
 * Maps the full JSON form of a leisure event onto LeisureEvent. Nested blocks for image, dates,
 * contacts and reservation each go to their own private helper, which returns null when its block
 * is incomplete. The optional group, audience and price values go through ParserUtils with the
 * Gson context. Once every field is read, deserialize checks the required ones and gives null if
 * any is missing or empty.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.Image
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent.Contact
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent.Dates
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent.Reservation
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class LeisureEventDeserializer : JsonDeserializer<LeisureEvent?> {

    /**
     * Gives null when the value is not an array or is an empty array. It gives an empty list when
     * the array has entries but none is valid: [null, {"label":"Tel","contact":""}] yields an
     * empty list, not null.
     */
    private fun getContacts(json: JsonElement): List<Contact>? {

        var contacts: MutableList<Contact>? = null

        when {
            !json.isJsonArray || json.asJsonArray.isEmpty -> {}
            else -> {

                contacts = mutableListOf()

                for (contactJson in json.asJsonArray) {
                    when {
                        // Null entries and non-object entries are skipped one at a time, so one
                        // bad contact does not discard the rest.
                        contactJson.isJsonNull || contactJson.isJsonObject != true -> continue
                        else -> {

                            val contactJsonObject = contactJson.asJsonObject

                            val label = when {
                                contactJsonObject.checkPresenceAndNotNullValue(LABEL_KEY) -> contactJsonObject[LABEL_KEY].asString
                                else -> null
                            }
                            val contact = when {
                                contactJsonObject.checkPresenceAndNotNullValue(CONTACT_KEY) -> contactJsonObject[CONTACT_KEY].asString
                                else -> null
                            }

                            when {
                                // Both the label and the contact text must be non-empty. Here
                                // continue only moves on to the next array element.
                                label.isNullOrEmpty() || contact.isNullOrEmpty() -> continue
                                else -> contacts.add(Contact(label, contact))
                            }

                        }
                    }
                }
            }
        }

        // Hands back a read-only copy, so callers cannot add to the list built here.
        return contacts?.toList()
    }

    /**
     * A Dates value needs all three parts: a non-empty label, plus start and end strings that
     * parseDateWithTime turns into non-null values. If either date comes back null, the whole
     * block is dropped.
     */
    private fun getDates(jsonObject: JsonObject): Dates? {

        val label = when {
            jsonObject.checkPresenceAndNotNullValue(LABEL_KEY) -> jsonObject[LABEL_KEY].asString
            else -> null
        }
        val startDate = when {
            jsonObject.checkPresenceAndNotNullValue(START_KEY) -> ParserUtils.parseDateWithTime(jsonObject[START_KEY].asString)
            else -> null
        }
        val endDate = when {
            jsonObject.checkPresenceAndNotNullValue(END_KEY) -> ParserUtils.parseDateWithTime(jsonObject[END_KEY].asString)
            else -> null
        }

        return when {
            label.isNullOrEmpty() -> null
            startDate == null -> null
            endDate == null -> null
            else -> Dates(label, startDate, endDate)
        }
    }

    /**
     * Both the url and the description must be non-empty. An image with a url but no description
     * is dropped to null.
     */
    private fun getImage(jsonObject: JsonObject): Image? {

        val description = when {
            jsonObject.checkPresenceAndNotNullValue(DESCRIPTION_KEY) -> jsonObject[DESCRIPTION_KEY].asString
            else -> null
        }
        val url = when {
            jsonObject.checkPresenceAndNotNullValue(URL_KEY) -> jsonObject[URL_KEY].asString
            else -> null
        }

        return when {
            url.isNullOrEmpty() -> null
            description.isNullOrEmpty() -> null
            else -> Image(description, url)
        }
    }

    /**
     * Only the deadline is required. Phone and place may stay null inside the Reservation.
     */
    private fun getReservation(jsonObject: JsonObject): Reservation? {

        val deadline = when {
            jsonObject.checkPresenceAndNotNullValue(DEADLINE_KEY) -> jsonObject[DEADLINE_KEY].asString
            else -> null
        }
        val phone = when {
            jsonObject.checkPresenceAndNotNullValue(PHONE_KEY) -> jsonObject[PHONE_KEY].asString
            else -> null
        }
        val place = when {
            jsonObject.checkPresenceAndNotNullValue(PLACE_KEY) -> jsonObject[PLACE_KEY].asString
            else -> null
        }

        return when {
            deadline.isNullOrEmpty() -> null
            else -> Reservation(deadline, phone, place)
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LeisureEvent? = when {
        // Null, JSON null, arrays and primitives all give null before any field is read.
        json?.isJsonNull == true || json?.isJsonObject != true -> null
        else -> {

            val jsonObject = json.asJsonObject

            val key = when {
                jsonObject.checkPresenceAndNotNullValue(KEY_KEY) -> jsonObject[KEY_KEY].asString
                else -> null
            }
            val url = when {
                jsonObject.checkPresenceAndNotNullValue(URL_KEY) -> jsonObject[URL_KEY].asString
                else -> null
            }
            val title = when {
                jsonObject.checkPresenceAndNotNullValue(TITLE_KEY) -> jsonObject[TITLE_KEY].asString
                else -> null
            }
            val description = when {
                jsonObject.checkPresenceAndNotNullValue(DESCRIPTION_KEY) -> jsonObject[DESCRIPTION_KEY].asString
                else -> null
            }
            val image = when {
                // asJsonObject throws when "image" holds something other than an object. That
                // exception leaves deserialize instead of turning into null.
                jsonObject.checkPresenceAndNotNullValue(IMAGE_KEY) -> getImage(jsonObject[IMAGE_KEY].asJsonObject)
                else -> null
            }
            val category = when {
                jsonObject.checkPresenceAndNotNullValue(CATEGORY_KEY) -> jsonObject[CATEGORY_KEY].asString
                else -> null
            }
            val dates = when {
                // Reads the "date" key. If getDates returns null here, the whole event is rejected
                // further down, because dates is required.
                jsonObject.checkPresenceAndNotNullValue(DATE_KEY) -> getDates(jsonObject[DATE_KEY].asJsonObject)
                else -> null
            }
            val group = when {
                // The group is one Filter read through the Gson context, not a list.
                jsonObject.checkPresenceAndNotNullValue(GROUP_KEY) -> ParserUtils.deserializeObject(context, jsonObject[GROUP_KEY], Filter::class.java)
                else -> null
            }
            val location = when {
                // The JSON key for this field is "localisation", not "location".
                jsonObject.checkPresenceAndNotNullValue(LOCATION_KEY) -> jsonObject[LOCATION_KEY].asString
                else -> null
            }
            val poiUrl = when {
                jsonObject.checkPresenceAndNotNullValue(POI_URL_KEY) -> jsonObject[POI_URL_KEY].asString
                else -> null
            }
            val address = when {
                jsonObject.checkPresenceAndNotNullValue(ADDRESS_KEY) -> jsonObject[ADDRESS_KEY].asString
                else -> null
            }
            val city = when {
                jsonObject.checkPresenceAndNotNullValue(CITY_KEY) -> jsonObject[CITY_KEY].asString
                else -> null
            }
            val latitude = when {
                // Gson's asDouble also parses numeric strings such as "48.1". A non-numeric value
                // throws rather than giving null.
                jsonObject.checkPresenceAndNotNullValue(LATITUDE_KEY) -> jsonObject[LATITUDE_KEY].asDouble
                else -> null
            }
            val longitude = when {
                jsonObject.checkPresenceAndNotNullValue(LONGITUDE_KEY) -> jsonObject[LONGITUDE_KEY].asDouble
                else -> null
            }
            val contacts = when {
                // Contacts can end up null or empty as getContacts decides. Neither case rejects
                // the event.
                jsonObject.checkPresenceAndNotNullValue(CONTACTS_KEY) -> getContacts(jsonObject[CONTACTS_KEY])
                else -> null
            }
            val reservation = when {
                jsonObject.checkPresenceAndNotNullValue(RESERVATION_KEY) -> getReservation(jsonObject[RESERVATION_KEY].asJsonObject)
                else -> null
            }
            val ticketingUrl = when {
                jsonObject.checkPresenceAndNotNullValue(TICKETING_URL_KEY) -> jsonObject[TICKETING_URL_KEY].asString
                else -> null
            }
            val targetAudience = when {
                jsonObject.checkPresenceAndNotNullValue(TARGET_AUDIENCE_KEY) -> ParserUtils.deserializeList<String>(context, jsonObject[TARGET_AUDIENCE_KEY], String::class.java)
                else -> null
            }
            val accessibility = when {
                jsonObject.checkPresenceAndNotNullValue(ACCESSIBILITY_KEY) -> jsonObject[ACCESSIBILITY_KEY].asString
                else -> null
            }
            val prices = when {
                jsonObject.checkPresenceAndNotNullValue(PRICES_KEY) -> ParserUtils.deserializeList<String>(context, jsonObject[PRICES_KEY], String::class.java)
                else -> null
            }

            when {
                // The required fields are key, url, title, category, dates, city, latitude and
                // longitude. Coordinates are only checked for null, so 0.0 is accepted.
                key.isNullOrEmpty() -> null
                url.isNullOrEmpty() -> null
                title.isNullOrEmpty() -> null
                category.isNullOrEmpty() -> null
                dates == null -> null
                city.isNullOrEmpty() -> null
                latitude == null -> null
                longitude == null -> null
                else -> LeisureEvent(key, url, title, description, image, category, dates, group, location, poiUrl, address,
                    city, latitude, longitude, contacts, reservation, ticketingUrl, targetAudience, accessibility, prices)
            }

        }
    }

    /**
     * Keys from LABEL_KEY onward belong to the nested date, contact and reservation objects, not
     * to the top-level event. LABEL_KEY is shared by dates and contacts.
     */
    companion object {
        private const val KEY_KEY = "key"
        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"
        private const val DESCRIPTION_KEY = "description"
        private const val IMAGE_KEY = "image"
        private const val CATEGORY_KEY = "category"
        private const val DATE_KEY = "date"
        private const val GROUP_KEY = "group"
        private const val LOCATION_KEY = "localisation"
        private const val POI_URL_KEY = "poiUrl"
        private const val ADDRESS_KEY = "address"
        private const val CITY_KEY = "city"
        private const val LATITUDE_KEY = "latitude"
        private const val LONGITUDE_KEY = "longitude"
        private const val CONTACTS_KEY = "contacts"
        private const val RESERVATION_KEY = "reservation"
        private const val TICKETING_URL_KEY = "ticketingUrl"
        private const val TARGET_AUDIENCE_KEY = "targetAudience"
        private const val ACCESSIBILITY_KEY = "accessibility"
        private const val PRICES_KEY = "prices"

        private const val LABEL_KEY = "label"
        private const val START_KEY = "start"
        private const val END_KEY = "end"

        private const val CONTACT_KEY = "contact"

        private const val DEADLINE_KEY = "deadline"
        private const val PHONE_KEY = "phone"
        private const val PLACE_KEY = "place"
    }

}
