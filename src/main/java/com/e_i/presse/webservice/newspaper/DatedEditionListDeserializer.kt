/*
 * Turns the product-list JSON into KioskProducts: an optional highlighted dated edition, an
 * optional favourite edition code, and each universe mapped to its dated editions in array order.
 * The Gson entry point deserialize walks the universes array and hands every edition object to
 * deserializeDatedEdition. That method builds an Edition plus optional cover, version, FormatPdf
 * and FormatEvdarix, and drops the whole entry when its code, label or date value is unusable.
 * Null or non-object array elements are skipped rather than failing the parse, so one bad universe
 * or edition only removes itself.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.businessmodel.newspaper.FormatEvdarix
import com.e_i.presse.businessmodel.newspaper.FormatPdf
import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.businessmodel.newspaper.Universe
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.e_i.presse.core.webservice.ParserUtils.parseDate
import com.e_i.presse.core.webservice.ParserUtils.parseDateWithTime
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class DatedEditionListDeserializer : JsonDeserializer<KioskProducts> {

    companion object {
        private const val UNIVERSE_KEY = "universes"
        private const val UNIVERSE_CODE_KEY = "code"
        private const val UNIVERSE_LABEL_KEY = "label"
        private const val EDITION_CODE_KEY = "code"
        private const val EDITION_LABEL_KEY = "label"
        private const val EDITION_DATED_EDITIONS_KEY = "datedproducts"
        private const val HIGHLIGHT_EDITION_KEY = "highlight"
        private const val FAVORITE_EDITION_CODE_KEY = "highlightlinkededitioncode"
        private const val DATED_EDITION_VERSION_KEY = "version"
        private const val DATED_EDITION_IMAGE_KEY = "imagehigh"
        private const val DATED_EDITION_DATE_KEY = "date"
        private const val DATED_EDITION_DATE_VALUE_KEY = "value"
        private const val DATED_EDITION_PDF_KEY = "hasfile"
        private const val PDF_KEY_KEY = "filekey"
        private const val PDF_FILE_SIZE_KEY = "size"
        private const val PDF_FILE_URL_KEY = "fileweb"
        private const val PDF_IS_SECURED_KEY = "fileissecured"
        private const val PDF_USER_IS_ALLOWED_KEY = "fileisallowed"
        private const val DATED_EDITION_MILIBIRIS_KEY = "hasliseuse"
        private const val EVDARIX_URL_KEY = "liseusemobile"
        private const val EVDARIX_WEB_URL_KEY = "liseuseweb"
        private const val EVDARIX_IS_SECURED_KEY = "liseuseissecured"
        private const val EVDARIX_USER_IS_ALLOWED_KEY = "liseuseisallowed"
    }


    /**
     * Returns null unless code and label are non-empty and date.value parses to non-null; every
     * other field is optional. The Edition is built from the code and label strings, and the
     * universe passed in is stored on the result, so the caller decides which Universe an edition
     * belongs to.
     */
    private fun deserializeDatedEdition(jsonObject: JsonObject, universe: Universe): DatedEdition? {
        val title = if (checkPresenceAndNotNullValue(jsonObject, EDITION_CODE_KEY)) {
            jsonObject.get(EDITION_CODE_KEY).asString
        } else {
            null
        }

        val date = if (checkPresenceAndNotNullValue(jsonObject, EDITION_LABEL_KEY)) {
            jsonObject.get(EDITION_LABEL_KEY).asString
        } else {
            null
        }

        // Both strings must be non-empty, not just present: an empty code or label yields null
        // just like a missing one.
        if (!title.isNullOrEmpty() && !date.isNullOrEmpty()) {
            val edition = Edition(title, date)

            val coverUrl = if (checkPresenceAndNotNullValue(jsonObject, DATED_EDITION_IMAGE_KEY)) {
                jsonObject.get(DATED_EDITION_IMAGE_KEY).asString
            } else {
                null
            }

            // version comes from parseDateWithTime and the edition date from parseDate on
            // date.value; only the latter decides whether an edition is returned.
            val version = if (checkPresenceAndNotNullValue(jsonObject, DATED_EDITION_VERSION_KEY)) {
                parseDateWithTime(jsonObject.get(DATED_EDITION_VERSION_KEY).asString)
            } else {
                null
            }

            val dateObject = if (checkPresenceAndNotNullValue(jsonObject, DATED_EDITION_DATE_KEY)) {
                jsonObject.getAsJsonObject(DATED_EDITION_DATE_KEY)
            } else {
                null
            }

            // date must be an object holding a value. If either is absent, editionDate stays null
            // and the method returns null at the end, after the formats have been built.
            val editionDate = if (dateObject != null && !dateObject.isJsonNull && dateObject.isJsonObject) {
                if (checkPresenceAndNotNullValue(dateObject, DATED_EDITION_DATE_VALUE_KEY)) {
                    parseDate(dateObject.get(DATED_EDITION_DATE_VALUE_KEY).asString)
                } else {
                    null
                }
            } else {
                null
            }

            // A FormatPdf is built only when hasfile is a true primitive and all five file fields
            // pass the presence check. For example, hasfile true with fileweb missing gives a null
            // pdf while the edition itself is still returned.
            val pdf = if (checkPresenceAndNotNullValue(jsonObject, DATED_EDITION_PDF_KEY)
                && jsonObject.get(DATED_EDITION_PDF_KEY).isJsonPrimitive
                && jsonObject.get(DATED_EDITION_PDF_KEY).asBoolean
                && checkPresenceAndNotNullValue(jsonObject, PDF_KEY_KEY)
                && checkPresenceAndNotNullValue(jsonObject, PDF_FILE_SIZE_KEY)
                && checkPresenceAndNotNullValue(jsonObject, PDF_IS_SECURED_KEY)
                && checkPresenceAndNotNullValue(jsonObject, PDF_USER_IS_ALLOWED_KEY)
                && checkPresenceAndNotNullValue(jsonObject, PDF_FILE_URL_KEY)) {
                val pdfKey = jsonObject.get(PDF_KEY_KEY).asString
                val pdfFileSize = jsonObject.get(PDF_FILE_SIZE_KEY).asInt
                val isSecured = jsonObject.get(PDF_IS_SECURED_KEY).asBoolean
                val userIsAllowed = jsonObject.get(PDF_USER_IS_ALLOWED_KEY).asBoolean
                val url = jsonObject.get(PDF_FILE_URL_KEY).asString

                if (pdfKey != null && url != null) {
                    FormatPdf(isSecured, userIsAllowed, pdfKey, 0, pdfFileSize, null, url)
                } else {
                    null
                }
            } else {
                null
            }

            // Same rule for FormatEvdarix: hasliseuse must be a true primitive and all four
            // liseuse fields present, otherwise evdarix is null without affecting the edition.
            val evdarix = if (checkPresenceAndNotNullValue(jsonObject, DATED_EDITION_MILIBIRIS_KEY)
                && jsonObject.get(DATED_EDITION_MILIBIRIS_KEY).isJsonPrimitive
                && jsonObject.get(DATED_EDITION_MILIBIRIS_KEY).asBoolean
                && checkPresenceAndNotNullValue(jsonObject, EVDARIX_URL_KEY)
                && checkPresenceAndNotNullValue(jsonObject, EVDARIX_WEB_URL_KEY)
                && checkPresenceAndNotNullValue(jsonObject, EVDARIX_IS_SECURED_KEY)
                && checkPresenceAndNotNullValue(jsonObject, EVDARIX_USER_IS_ALLOWED_KEY)) {
                val mobileUrl = jsonObject.get(EVDARIX_URL_KEY).asString
                val webUrl = jsonObject.get(EVDARIX_WEB_URL_KEY).asString
                val isSecured = jsonObject.get(EVDARIX_IS_SECURED_KEY).asBoolean
                val userIsAllowed = jsonObject.get(EVDARIX_USER_IS_ALLOWED_KEY).asBoolean

                if (mobileUrl != null && webUrl != null) {
                    FormatEvdarix(isSecured, userIsAllowed, mobileUrl, webUrl)
                } else {
                    null
                }
            } else {
                null
            }

            // The date gates the result: without it, the already built Edition and formats are
            // discarded.
            if (editionDate != null) {
                return DatedEdition(editionDate, null, version, coverUrl, universe, edition, pdf, evdarix)
            }
        }

        return null
    }

    /**
     * Needs no context, unlike the menu deserializers, because nested objects are read by hand. A
     * non-object root gives null, but any object yields KioskProducts, even one with no universes
     * or highlight.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KioskProducts? {
        if (json == null || json.isJsonNull || !json.isJsonObject) {
            return null
        }

        // mutableMapOf keeps insertion order, so universes appear as the array lists them. An
        // equal Universe key met twice replaces the earlier list.
        val universes = mutableMapOf<Universe, List<DatedEdition>>()
        val jsonObject = json.asJsonObject

        // The highlighted edition gets a fixed Universe with both fields set to highlight, not one
        // taken from the universes array.
        val favoriteDatedEdition = if (checkPresenceAndNotNullValue(jsonObject, HIGHLIGHT_EDITION_KEY)) {
            val highlightObject = jsonObject.get(HIGHLIGHT_EDITION_KEY).asJsonObject
            deserializeDatedEdition(highlightObject, Universe("highlight", "highlight"))
        } else {
            null
        }

        // Read independently of the highlight object, so either can be present without the other.
        val favoriteEditionCode = if (checkPresenceAndNotNullValue(jsonObject, FAVORITE_EDITION_CODE_KEY)) {
            jsonObject.get(FAVORITE_EDITION_CODE_KEY).asString
        } else {
            null
        }

        if (checkPresenceAndNotNullValue(jsonObject, UNIVERSE_KEY)) {
            val universesArray = jsonObject.getAsJsonArray(UNIVERSE_KEY)

            // An empty array skips the loop and leaves the map empty.
            if (universesArray != null && !universesArray.isJsonNull && universesArray.isJsonArray && universesArray.size() > 0) {
                for (universeElement in universesArray) {
                    if (universeElement.isJsonNull || !universeElement.isJsonObject) {
                        continue
                    }

                    val universeObject = universeElement.asJsonObject
                    val universeCode = if (checkPresenceAndNotNullValue(universeObject, UNIVERSE_CODE_KEY)) {
                        universeObject.get(UNIVERSE_CODE_KEY).asString
                    } else {
                        null
                    }

                    val universeLabel = if (checkPresenceAndNotNullValue(universeObject, UNIVERSE_LABEL_KEY)) {
                        universeObject.get(UNIVERSE_LABEL_KEY).asString
                    } else {
                        null
                    }

                    // A universe needs a non-empty code and label; one lacking either is skipped
                    // together with all its editions.
                    if (!universeCode.isNullOrEmpty() && !universeLabel.isNullOrEmpty()) {
                        val universe = Universe(universeCode, universeLabel)
                        val datedEditions = mutableListOf<DatedEdition>()

                        // A datedproducts value that is not an array is ignored, leaving the list
                        // empty.
                        if (checkPresenceAndNotNullValue(universeObject, EDITION_DATED_EDITIONS_KEY)
                            && universeObject.get(EDITION_DATED_EDITIONS_KEY).isJsonArray) {
                            val arrayDatedEditions = universeObject.getAsJsonArray(EDITION_DATED_EDITIONS_KEY)
                            if (arrayDatedEditions.size() > 0) {
                                for (datedEditionElement in arrayDatedEditions) {
                                    if (datedEditionElement.isJsonNull || !datedEditionElement.isJsonObject) {
                                        continue
                                    }

                                    val datedEditionObject = datedEditionElement.asJsonObject
                                    val datedEdition = deserializeDatedEdition(datedEditionObject, universe)
                                    if (datedEdition != null) {
                                        datedEditions.add(datedEdition)
                                    }
                                }
                            }
                        }

                        // A universe with no datedproducts array, or with only invalid editions,
                        // is still added, mapped to an empty list.
                        universes[universe] = datedEditions
                    }
                }
            }
        }

        // The map is copied into a new LinkedHashMap, so the result does not share the mutable map
        // built here, yet keeps its order.
        return KioskProducts(favoriteDatedEdition, LinkedHashMap(universes), favoriteEditionCode)
    }
}
