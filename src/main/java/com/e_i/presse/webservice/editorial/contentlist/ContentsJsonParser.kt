/*
 * Tells the shared JSON parsing base which response class to build and supplies a Gson set up with
 * the field-level deserializers that content lists need. Types without a registered adapter, such
 * as the analytics and entity fields of ContentsDto, go through Gson's default reflection.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacCta
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ImageDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.KeywordDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.BlocAutoRedacContentDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.BlocAutoRedacCtaDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.ContentLightDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.DfpTargetingDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.ListLinkDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.OptionalImagesDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ContentsJsonParser : JsonParserBase<ContentsResponse>() {

    /**
     * Root type Gson decodes the body into, a JsonResponseBase parameterised with ContentsDto.
     */
    override fun getWSResponseClass(): Class<ContentsResponse> {
        return ContentsResponse::class.java
    }

    /**
     * Each registration applies wherever its type appears in the body, so items, event and folder
     * items all reach ContentLightDeserializer.
     */
    override fun createGson(): Gson {
        val gsonBuilder = GsonBuilder()
        /** Content */
        gsonBuilder.registerTypeAdapter(ContentLight::class.java, ContentLightDeserializer())
        // Shared by ContentLightDeserializer and BlocAutoRedacContentDeserializer, which both
        // decode their image field through the context.
        gsonBuilder.registerTypeAdapter(Image::class.java, ImageDeserializer())
        gsonBuilder.registerTypeAdapter(ContentLight.OptionalImages::class.java, OptionalImagesDeserializer())
        gsonBuilder.registerTypeAdapter(Keyword::class.java, KeywordDeserializer())

        /** Targeting */
        gsonBuilder.registerTypeAdapter(DfpTargeting::class.java, DfpTargetingDeserializer())

        /** Blocs auto rédac */
        gsonBuilder.registerTypeAdapter(BlocAutoRedacContent::class.java, BlocAutoRedacContentDeserializer())
        // Reached through BlocAutoRedacContentDeserializer's Ctas list; a CTA without a usable url
        // decodes to null.
        gsonBuilder.registerTypeAdapter(BlocAutoRedacCta::class.java, BlocAutoRedacCtaDeserializer())

        /** List links */
        gsonBuilder.registerTypeAdapter(ListLink::class.java, ListLinkDeserializer())

        return gsonBuilder.create()
    }
}
