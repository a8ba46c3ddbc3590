/*
 * Requests one page of contents tied to an entity name from grdc/listByEntity. Results go to the
 * given listener and are parsed with ContentsByEntityJsonParser.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.webservice.JsonWebserviceBase

class ContentsByEntityWebservice(entityName: String?, withEvent: Boolean, page: Int, size: Int, listener: ContentsByEntityWebServiceListener2)
		: JsonWebserviceBase<ContentsByEntityDto, ContentsByEntityResponse, ContentsByEntityJsonParser>("grdc/listByEntity?", listener) {

	init {
		addParameter("page", page)
		addParameter("size", size)
		addParameter("withEvent", withEvent)
		addParameter("entityName", entityName)
	}

	override fun getParser(): ContentsByEntityJsonParser
		= ContentsByEntityJsonParser()
}
