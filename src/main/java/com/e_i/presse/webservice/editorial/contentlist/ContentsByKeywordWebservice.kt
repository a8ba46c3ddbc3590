/*
 * Requests one page of contents for a tag from grdc/list through ContentsWebserviceBase.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.ApplicationData

class ContentsByKeywordWebservice(keyword: String, withEvent: Boolean, withFolder: Boolean, page: Int, size: Int)
		: ContentsWebserviceBase("grdc/list?") {

	init {
		addParameter("page", page)
		addParameter("size", size)
		addParameter("withEvent", withEvent)
		addParameter("withFolder", withFolder)
		addParameter("tag", keyword)
		// Auto-redac blocks are asked for only on page 1 with the generic module enabled; page 2
		// always sends false.
		addParameter("withBlocsAutoRedac", page == 1 && ApplicationData.shouldGenericModuleBeDisplayed())
	}
}
