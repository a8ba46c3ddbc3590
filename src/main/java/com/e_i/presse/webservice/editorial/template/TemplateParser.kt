/*
 * Gives JsonParserBase a Gson that decodes TemplateList through TemplateListDeserializer, and
 * names TemplateResponse as the class to build from the response.
 */
package com.e_i.presse.webservice.editorial.template

import com.e_i.presse.businessmodel.editorial.html.TemplateList
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class TemplateParser : JsonParserBase<TemplateResponse>() {
    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(TemplateList::class.java, TemplateListDeserializer())
                .create()
    }

    override fun getWSResponseClass(): Class<TemplateResponse> {
        return TemplateResponse::class.java
    }
}
