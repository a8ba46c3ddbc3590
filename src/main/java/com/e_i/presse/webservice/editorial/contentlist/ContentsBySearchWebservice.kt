package com.e_i.presse.webservice.editorial.contentlist

/**
 * Webservice qui à partir d'une chaine de caractère retourne une liste de contenu.
 */
class ContentsBySearchWebservice(search: String, page: Int, size: Int)
: ContentsWebserviceBase("grdc/search?") {

	init {
		addParameter("page", page)
		addParameter("size", size)
		// Search results never request the event.
		addParameter("withEvent", false)
		addParameter("filter", search)
	}
}
