/*
 * Binds the path string "grdc/layouts?" to JsonWebserviceBase and hands it a new TemplateParser on
 * every getParser call, so responses decode to TemplateList.
 */
package com.e_i.presse.webservice.editorial.template

import com.e_i.presse.businessmodel.editorial.html.TemplateList
import com.e_i.presse.webservice.JsonWebserviceBase

class TemplateWebservice : JsonWebserviceBase<TemplateList, TemplateResponse, TemplateParser>("grdc/layouts?") {
    override fun getParser(): TemplateParser {
        return TemplateParser()
    }
}
