/*
 * Requests contents grouped by blocks from grdc/listbyblocks. The constructor flags are sent as
 * request parameters, and the parsed blocks are rebuilt before the result is handed on.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

/**
 * Webservice qui à partir d'une liste de mots clés retourne une liste de contenu par catégorie.
 */
class ContentsByBlockWebservice(
		blockString: String,
		withEvent: Boolean,
		includeEvent: Boolean,
		homePageKey: String,
		withBlocsAutoRedac: Boolean
) : JsonWebserviceBase<ContentsByBlockDto, ContentsByBlockResponse, ContentsByBlockJsonParser>("grdc/listbyblocks", object : WebServiceListenerBase2<ContentsByBlockDto>() {

	override fun resultParsed(`object`: ContentsByBlockDto) {
		// Rebuild each block from its layout, contents and links
		val blocks = mutableListOf<KeywordBlock>()
		// Each parsed block is replaced by a new KeywordBlock built only from its layout, contents
		// and links; a null blocks list ends up as an empty list.
		`object`?.blocks?.forEach { block ->
			blocks += KeywordBlock(block.blockLayout, block.contents, block.links)
		}
		`object`?.blocks = blocks
		super.resultParsed(`object`)
	}
}) {

	init {
		addParameter("blocks", blockString)
		addParameter("withEvent", withEvent)
		addParameter("includeEvent", includeEvent)
		addParameter("homepageKey", homePageKey)
		// Sent as true only when the caller asks for it and the generic module is enabled; a true
		// argument with the module disabled sends false.
		addParameter("withBlocsAutoRedac", withBlocsAutoRedac && ApplicationData.shouldGenericModuleBeDisplayed())
	}

	override fun getParser(): ContentsByBlockJsonParser
		= ContentsByBlockJsonParser()
}
