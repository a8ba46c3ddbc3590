/*
 * Turns a rich-content JSON object into one of four component kinds chosen by its type field:
 * BaseComponent, NativeImagesComponent, NativeVideoComponent or NativeHtmlComponent. The html text
 * and the signs count are read once before branching, and every kind uses them. Each branch then
 * reads its own extra keys and builds the component only if its required fields are present.
 * Anything else, including an unknown type, ends as null.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeHtmlComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeImagesComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeVideoComponent
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ComponentDeserializer : JsonDeserializer<BaseComponent> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BaseComponent? {
        var component: BaseComponent? = null
        if (context != null && json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            val type = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY))
                jsonObject[TYPE_KEY].asString
            else
                null

            // A missing, JSON-null or empty type stops here with null, before html or signs are
            // read.
            if (!type.isNullOrEmpty()) {
                val html = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HTML_KEY))
                    jsonObject[HTML_KEY].asString
                else
                    null

                // A missing signs key counts as 0, but a present non-numeric value makes asInt
                // throw instead of falling back to 0.
                val numberOfSigns = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_OF_SIGNS_KEY))
                    jsonObject[NUMBER_OF_SIGNS_KEY].asInt
                else
                    0

                // The when has no else branch, so a type such as "gallery" leaves component null.
                // Example: {"type":"video","html":"<p/>"} yields a NativeVideoComponent with signs
                // 0 and with provider and source both null.
                when (type) {
                    BASE_COMPONENT_VALUE -> {
                        if (html != null) {
                            component = BaseComponent(html, numberOfSigns)
                        }
                    }

                    IMAGES_COMPONENT_VALUE -> {
                        // Images are resolved through the context, so each entry goes to
                        // ImageDeserializer. A type of images without an images array gives null
                        // even when html is present.
                        val images = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IMAGES_COMPONENT_IMAGES_KEY))
                            ParserUtils.deserializeList(context, jsonObject[IMAGES_COMPONENT_IMAGES_KEY], Image::class.java)
                        else
                            null

                        if (html != null && images != null) {
                            component = NativeImagesComponent(html, numberOfSigns, images)
                        }
                    }

                    VIDEO_COMPONENT_VALUE -> {
                        // Provider and source are optional for video; only html is required.
                        val provider = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, VIDEO_COMPONENT_PROVIDER_KEY))
                            jsonObject[VIDEO_COMPONENT_PROVIDER_KEY].asString
                        else
                            null

                        val source = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, VIDEO_COMPONENT_SOURCE_KEY))
                            jsonObject[VIDEO_COMPONENT_SOURCE_KEY].asString
                        else
                            null

                        if (html != null) {
                            component = NativeVideoComponent(html, numberOfSigns, provider, source)
                        }
                    }

                    HTML_COMPONENT_VALUE -> {
                        // This source key is the same string as the video one, but it is read only
                        // in the html branch.
                        val source = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HTML_COMPONENT_SOURCE_KEY))
                            jsonObject[HTML_COMPONENT_SOURCE_KEY].asString
                        else
                            null

                        if (html != null) {
                            component = NativeHtmlComponent(html, numberOfSigns, source)
                        }
                    }
                }
            }
        }

        return component
    }

    companion object {
        private const val TYPE_KEY = "type"
        private const val HTML_KEY = "html"
        private const val NUMBER_OF_SIGNS_KEY = "signs"

        /**
         * The images type value equals the images list key, and the html type value equals the
         * html key. Type values are compared against the type field's content, while keys are
         * looked up on the object, so the two never mix.
         */
        private const val BASE_COMPONENT_VALUE = "base"
        private const val IMAGES_COMPONENT_VALUE = "images"
        private const val VIDEO_COMPONENT_VALUE = "video"
        private const val HTML_COMPONENT_VALUE = "html"

        private const val IMAGES_COMPONENT_IMAGES_KEY = "images"
        private const val VIDEO_COMPONENT_PROVIDER_KEY = "provider"
        private const val VIDEO_COMPONENT_SOURCE_KEY = "source"
        private const val HTML_COMPONENT_SOURCE_KEY = "source"
    }
}
