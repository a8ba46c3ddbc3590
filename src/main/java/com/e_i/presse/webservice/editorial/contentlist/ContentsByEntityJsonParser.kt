/*
 * Turns the entity-list JSON into a ContentsByEntityResponse by giving JsonParserBase the response
 * class and a Gson instance set up with custom deserializers. Unlike the block-list parser, it
 * adds one for EntityInfos and has none for KeywordBlock or ListLink. Those two types, if they
 * appear, use Gson's default field mapping.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.EntityInfos
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacCta
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ImageDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.KeywordDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.BlocAutoRedacContentDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.BlocAutoRedacCtaDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.ContentLightDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.DfpTargetingDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.EntityDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.OptionalImagesDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

	class ContentsByEntityJsonParser : JsonParserBase<ContentsByEntityResponse>() {
		/**
		 * The root type read from the JSON; its type argument ties it to ContentsByEntityDto.
		 */
		override fun getWSResponseClass(): Class<ContentsByEntityResponse> = ContentsByEntityResponse::class.java

		/**
		 * Builds a fresh Gson on each call. Each adapter matches its exact class wherever it
		 * appears, so every ContentLight in items and in the event field goes through
		 * ContentLightDeserializer.
		 */
		override fun createGson(): Gson = GsonBuilder()
			.registerTypeAdapter(ContentLight::class.java, ContentLightDeserializer())
			.registerTypeAdapter(Image::class.java, ImageDeserializer())
			.registerTypeAdapter(ContentLight.OptionalImages::class.java, OptionalImagesDeserializer())
			.registerTypeAdapter(Keyword::class.java, KeywordDeserializer())
			.registerTypeAdapter(DfpTargeting::class.java, DfpTargetingDeserializer())
			.registerTypeAdapter(BlocAutoRedacContent::class.java, BlocAutoRedacContentDeserializer())
			.registerTypeAdapter(BlocAutoRedacCta::class.java, BlocAutoRedacCtaDeserializer())
			.registerTypeAdapter(EntityInfos::class.java, EntityDeserializer())
			.create()
	}
