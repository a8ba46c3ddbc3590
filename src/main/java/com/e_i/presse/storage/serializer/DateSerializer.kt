/*
 * Converts Date values to and from JSON strings in a fixed month/day/year, 24-hour, UTC pattern.
 * When text does not match that pattern, it falls back to Gson's default date parsing.
 */
package com.e_i.presse.storage.serializer

import com.ei.EIApplication
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DateSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {
    companion object{
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance, built with
         * the application locale and set to UTC.
         */
        private val FORMAT = object : ThreadLocal<DateFormat>() {
            override fun initialValue(): DateFormat {
                val dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", EIApplication.getLocale()) // "MM/dd/yyyy HH:mm:ss"
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                return dateFormat
            }
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Date {
        val date: Date
        date = try {
            // Only a ParseException reaches the fallback. A JSON element that is not a string
            // primitive fails in asString before parsing, and that error propagates.
            FORMAT.get()!!.parse(json.asString)!!
        } catch (ignore: ParseException) {
            // fall back to Gson's default date parsing
            Gson().fromJson(json, Date::class.java)
        }

        return date
    }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement
    {
        // Always writes UTC text, so a value read back through deserialize keeps its instant
        // whatever the device time zone is.
        return JsonPrimitive(FORMAT.get()!!.format(src))
    }
}
