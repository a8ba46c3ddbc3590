package com.e_i.presse.core.webservice

import com.ei.utils.Log
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ParserUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance from a ThreadLocal
     * instead of sharing one.
     */
    private val UTC_DATE_TIME_FORMAT = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            // This format contains the time and date of a date.
            // Example: 07/26/2016 14:20:05
            return SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).apply {
                // Strings are read and written as UTC, so the device time zone never shifts the
                // parsed instant.
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }

    private val UTC_DATE_FORMAT = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            // This format contains a date in UTC timezone.
            // Example: 07/26/2016
            return SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }

    // This custom format contains the time and date of a date, in the Europe/Paris timezone.
    // Example: 20160726142005
    private val DATE_FORMAT_IN_LINE = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).apply {
                // Same digits as DATE_FORMAT_IN_LINE_UTC but read as Paris time. For example,
                // "20160726142005" here is 12:20:05 UTC, because Paris is UTC+2 in summer.
                timeZone = TimeZone.getTimeZone("Europe/Paris")
            }
        }
    }

    // This custom format contains the time and date of a date, in UTC timezone.
    // Example: 20160726142005
    private val DATE_FORMAT_IN_LINE_UTC = object : ThreadLocal<DateFormat>() {
        override fun initialValue(): DateFormat {
            return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }

    /**
     * Parse a date [dateString] according to provided [format].
     *
     * @return The date associated with [dateString] or null if conversion failed.
     */
    private fun parseDateWithFormat(dateString: String?, format: DateFormat): Date? {
        var date: Date? = null
        // Null or empty input returns null without logging. A parse failure is logged and also
        // returns null.
        if (!dateString.isNullOrEmpty()) {
            try {
                date = format.parse(dateString)
            } catch (exception: ParseException) {
                Log.e("Date not matching format: $dateString with exception: ${exception.message}")
            }
        }
        return date
    }

    /**
     * Method that allows to deserialize JSON into a list of objects with a provided [type].
     */
    fun <T> deserializeList(context: JsonDeserializationContext, jsonElement: JsonElement?, type: Class<T>?): ArrayList<T> {
        val list = ArrayList<T>()
        // Anything other than a JSON array (missing, JSON null, object or primitive) yields an
        // empty list, never null.
        if (jsonElement != null &&
                !jsonElement.isJsonNull &&
                jsonElement.isJsonArray) {
            val jsonArray: JsonArray? = jsonElement.asJsonArray
            if (jsonArray != null &&
                    jsonArray.size() > 0) {
                for (element: JsonElement in jsonArray) {
                    val deserialized: T? = context.deserialize<T>(element, type)
                    // Null results are skipped.
                    if (deserialized != null) {
                        list.add(deserialized)
                    }
                }
            }
        }
        return list
    }

    /**
     * Method that allows to deserialize JSON into an object with a provided [type].
     */
    fun <T> deserializeObject(context: JsonDeserializationContext, jsonElement: JsonElement?, type: Class<T>?) : T? {
        var element: T? = null
        // Elements that are not JSON objects return null without calling the context.
        if (jsonElement != null &&
                !jsonElement.isJsonNull &&
                jsonElement.isJsonObject) {
            element = context.deserialize<T>(jsonElement, type)
        }
        return element
    }

    /**
     * Parse a [dateString] with format MM/dd/yyyy
     *
     * @return The date associated with [dateString] or null if conversion failed.
     */
    fun parseDate(dateString: String): Date? {
        // initialValue never returns null, so get() is non-null here.
        return parseDateWithFormat(dateString, UTC_DATE_FORMAT.get()!!)
    }

    /**
     * Parse a [dateString] with format 20161003151904
     *
     * @return The date associated with [dateString] or null if conversion failed.
     */
    fun parseDateInLine(dateString: String): Date? {
        return parseDateWithFormat(dateString, DATE_FORMAT_IN_LINE.get()!!)
    }

    /**
     * Parse a [dateString] with format 20161003151904
     *
     * @return The date associated with [dateString] or null if conversion failed.
     */
    fun parseDateInLineUtc(dateString: String): Date? {
        return parseDateWithFormat(dateString, DATE_FORMAT_IN_LINE_UTC.get()!!)
    }

    /**
     * Parse a [dateString] with format MM/dd/yyyy HH:mm:ss
     *
     * @return The date associated with [dateString] or null if conversion failed.
     */
    fun parseDateWithTime(dateString: String): Date? {
        return parseDateWithFormat(dateString, UTC_DATE_TIME_FORMAT.get()!!)
    }


    /**
     * Test if the [jsonObject] contains and does not have null [jsonObjectProperty]
     *
     * @return True if [jsonObject] is not null, has and does not have null [jsonObjectProperty], false otherwise.
     */
    fun checkPresenceAndNotNullValue(jsonObject: JsonObject?, jsonObjectProperty: String?): Boolean {
        // has() must come first because Gson's get() returns null for a missing key, and
        // isJsonNull would then throw.
        return jsonObject != null && jsonObject.has(jsonObjectProperty) && !jsonObject.get(jsonObjectProperty).isJsonNull
    }

    /**
     * Without a distinct JVM name, this extension compiles to the same (JsonObject, String)
     * signature as the member above and the two declarations clash.
     */
    @JvmName("checkPresenceAndNotNullValueOf")
    fun JsonObject?.checkPresenceAndNotNullValue(jsonObjectProperty: String?): Boolean =
            checkPresenceAndNotNullValue(this, jsonObjectProperty)

    /**
     * Null in, null out. The output is UTC, so it parses back with parseDateInLineUtc.
     */
    fun formatDateInLineUtc(date: Date?): String? {
        var formattedDate: String? = null
        if (date != null) {
            formattedDate = DATE_FORMAT_IN_LINE_UTC.get()!!.format(date)
        }
        return formattedDate
    }

    /**
     * Null in, null out. The output parses back with parseDateWithTime.
     */
    fun formatDateWithTime(date: Date?): String? {
        var formattedDate: String? = null
        if (date != null) {
            formattedDate = UTC_DATE_TIME_FORMAT.get()!!.format(date)
        }
        return formattedDate
    }
}
