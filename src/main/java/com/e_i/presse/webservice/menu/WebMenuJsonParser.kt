/*
 * Gives the parser base a Gson that builds WebMenuGroup and WebMenu with their own deserializers,
 * while other fields are read by reflection.
 */
package com.e_i.presse.webservice.menu

import com.e_i.presse.businessmodel.menu.WebMenu
import com.e_i.presse.businessmodel.menu.WebMenuGroup
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.menu.deserializers.WebMenuDeserializer
import com.e_i.presse.webservice.menu.deserializers.WebMenuGroupDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class WebMenuJsonParser : JsonParserBase<WebMenuResponse>() {

    override fun getWSResponseClass(): Class<WebMenuResponse> {
        return WebMenuResponse::class.java
    }

    /**
     * Adapters match exact types, so each element of WebMenuDto's List<WebMenuGroup> goes through
     * WebMenuGroupDeserializer, and WebMenu is handled wherever it is declared by that type.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(WebMenuGroup::class.java, WebMenuGroupDeserializer())
            .registerTypeAdapter(WebMenu::class.java, WebMenuDeserializer())
            .create()
    }
}
