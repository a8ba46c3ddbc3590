/*
 * Builds a BlocAutoRedacCta only when the object carries a non-empty url; the label is optional
 * and anything else yields null.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacCta
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class BlocAutoRedacCtaDeserializer : JsonDeserializer<BlocAutoRedacCta> {

    companion object {
        private const val LABEL_KEY = "label"
        private const val URL_KEY = "url"
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BlocAutoRedacCta? {
        if(!json.isJsonNull && json.isJsonObject)
        {
            val jObject = json.asJsonObject
            val url = if(ParserUtils.checkPresenceAndNotNullValue(jObject, URL_KEY))
            {
                jObject.get(URL_KEY).asString
            }
            else null
            // Unlike url, a missing label becomes an empty string, so every built CTA has a
            // non-null label.
            val label = if(ParserUtils.checkPresenceAndNotNullValue(jObject, LABEL_KEY))
            {
                jObject.get(LABEL_KEY).asString
            }
            else ""
            // For example an object whose url is an empty string fails here and returns null, as
            // does an object with no url key.
            if(url != null && url.isNotEmpty())
            {
                return BlocAutoRedacCta(url, label)
            }
        }
        return null
    }
}
