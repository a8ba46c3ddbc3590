/*
 * Turns one JSON block object into a BlocAutoRedacContent whose six fields are all optional,
 * handing the image and the call-to-action list to the deserializers registered for Image and
 * BlocAutoRedacCta in the same Gson.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacCta
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Parser de [BlocAutoRedacContent].
 */
class BlocAutoRedacContentDeserializer : JsonDeserializer<BlocAutoRedacContent> {

    companion object {
        /**
         * Keys are matched case-sensitively, so the list must arrive as Ctas with a capital C.
         */
        private const val CTAS_KEY = "Ctas"
        private const val DESCRIPTION_KEY = "description"
        private const val IMAGE_KEY = "image"
        private const val LABEL_KEY = "label"
        private const val THEME_KEY = "theme"
        private const val TITLE_KEY = "title"

        private const val KEY_KEY = "key"
    }


    /**
     * Any value other than an object, such as a string or an array, yields null, which Gson stores
     * as a null entry in blocsAutoRedac.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BlocAutoRedacContent?
    {
        if(!json.isJsonNull && json.isJsonObject)
        {
            val jObject = json.asJsonObject
            // A missing key and an explicit JSON null both give null; an object value here would
            // make asString throw instead.
            val label = if(ParserUtils.checkPresenceAndNotNullValue(jObject, LABEL_KEY))
            {
                jObject.get(LABEL_KEY).asString
            }
                else null
            val title = if(ParserUtils.checkPresenceAndNotNullValue(jObject, TITLE_KEY))
            {
                jObject.get(TITLE_KEY).asString
            }
                else null
            val description = if(ParserUtils.checkPresenceAndNotNullValue(jObject, DESCRIPTION_KEY))
            {
                jObject.get(DESCRIPTION_KEY).asString
            }
                else null
            val image = if(ParserUtils.checkPresenceAndNotNullValue(jObject, IMAGE_KEY))
            {
                // Goes back through the context, so the registered ImageDeserializer decides how
                // the image is read.
                ParserUtils.deserializeObject<Image>(context, jObject.get(IMAGE_KEY), Image::class.java)
            }
                else null
            val theme = if(ParserUtils.checkPresenceAndNotNullValue(jObject, THEME_KEY))
            {
                jObject.get(THEME_KEY).asString
            }
                else null
            val ctas = if(ParserUtils.checkPresenceAndNotNullValue(jObject, CTAS_KEY))
            {
                // Each CTA passes through BlocAutoRedacCtaDeserializer, which returns null for
                // entries with no usable url.
                ParserUtils.deserializeList<BlocAutoRedacCta>(context, jObject.get(CTAS_KEY), BlocAutoRedacCta::class.java)
            }
                else null
                /** Construction */
                return BlocAutoRedacContent(label, title, description, image, theme, ctas)
        }
        return null
    }
}
