/*
 * Turns a JSON web service response into a list of towns. getResponseContent reads all of the
 * input and parses it as one JSON object. It reads the byte stream as UTF-8 when one is set, and
 * otherwise the character stream. On any exception it reports an XmlParserException to the web
 * service's listener and returns null. parseResponse then walks the array under the root key and
 * keeps only the entries whose key and name are both non-empty.
 */
package com.e_i.presse.webservice.user

import com.e_i.presse.businessmodel.Town
import com.e_i.presse.core.webservice.ParserUtils
import com.ei.webservice.WebService
import com.ei.webservice.exceptions.XmlParserException
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.xml.sax.InputSource

class CitySearchParser {
	companion object {
		private const val ROOT = "d"
		private const val TOWN_KEY_KEY = "Key"
		private const val TOWN_NAME_KEY = "Name"
	}

	private fun getResponseContent(webservice: WebService, inputSource: InputSource): JsonObject? {
		try {
			val reader: BufferedReader = if (inputSource.byteStream != null) {
				val buffered = BufferedInputStream(inputSource.byteStream)
				buffered.mark(1000000)
				BufferedReader(InputStreamReader(buffered, StandardCharsets.UTF_8))
			} else {
				BufferedReader(inputSource.characterStream)
			}
			var inputLine: String?
			val response = StringBuilder()
			// readLine strips line breaks, so a newline is appended after each line to keep the
			// lines apart; the JSON parser treats it as whitespace.
			while (reader.readLine().also { inputLine = it } != null) {
				response.append(inputLine)
				response.append("\n")
			}
			return JsonParser.parseString(response.toString()).asJsonObject
		}
		catch (e: Exception) {
			webservice.notifyErrorToListener(XmlParserException(e), webservice)
		}
		return null
	}

	fun parseResponse(webservice: WebService, inputSource: InputSource) : List<Town>? {
		val json: JsonObject? = getResponseContent(webservice, inputSource)

		var result: ArrayList<Town>? = null
		// Unreadable input or a missing or null root gives null, while a root array with no usable
		// entries gives an empty list, so callers can tell the two cases apart.
		if (json?.isJsonNull == false && ParserUtils.checkPresenceAndNotNullValue(json, ROOT))
		{
			result = ArrayList<Town>()

			for (item in json[ROOT]?.asJsonArray ?: listOf())
			{
				if (!item.isJsonNull && item.isJsonObject)
				{
					val jsonObject = item.asJsonObject

					val key: String? =
							if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TOWN_KEY_KEY))
								jsonObject[TOWN_KEY_KEY].asString
							else null

					val name: String? =
							if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TOWN_NAME_KEY))
								jsonObject[TOWN_NAME_KEY].asString
							else null

					// For example, an entry with a Key but an empty or null Name is skipped and
					// adds nothing to the result.
					if (!key.isNullOrEmpty() && !name.isNullOrEmpty())
					{
						result.add(Town(name, key))
					}
				}
			}
		}

		return result
	}
}
