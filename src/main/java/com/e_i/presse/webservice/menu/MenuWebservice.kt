/*
 * Requests the menu endpoint for one homepageKey. A listener passed to the base class removes null
 * entries from both menu lists before passing the result on.
 */
package com.e_i.presse.webservice.menu

import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

class MenuWebservice(homepageKey: String) : JsonWebserviceBase<MenuDto, MenuResponse, MenuJsonParser>("gmob/menunew?",
    object : WebServiceListenerBase2<MenuDto>() {
        override fun resultParsed(data: MenuDto) {
            // Gson can put null elements in these lists; filterNotNull turns [a, null, b] into [a,
            // b], while a null list stays null.
            data.horizontalMenu = data.horizontalMenu?.filterNotNull()
            data.mainMenu = data.mainMenu?.filterNotNull()

            super.resultParsed(data)
        }
    }) {

    init {
        addParameter("homepageKey", homepageKey)
    }

    override fun getParser(): MenuJsonParser {
        return MenuJsonParser()
    }
}
