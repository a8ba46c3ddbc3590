/*
 * Requests one page of contents of a given type and tag from grdc/listbytype, always with
 * withEvent set to false.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.ApplicationData

class ContentsByTypeWebservice(typeFilter: String, keyword: String, withFolder: Boolean, page: Int, size: Int)
		: ContentsWebserviceBase("grdc/listbytype?") {

	init {
		addParameter("page", page)
		addParameter("size", size)
		addParameter("withEvent", false)
		addParameter("withFolder", withFolder)
		addParameter("type", typeFilter)
		addParameter("tag", keyword)
		// True only for page 1 with the generic module enabled.
		addParameter("withBlocsAutoRedac", page == 1 && ApplicationData.shouldGenericModuleBeDisplayed())
	}
}
