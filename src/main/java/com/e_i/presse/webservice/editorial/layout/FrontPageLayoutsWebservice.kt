/*
 * Fetches the home-page layouts from the grdc/homepages endpoint through the JSON base directly,
 * so it gets neither the gsoc defaults nor that base's POST override.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.webservice.JsonWebserviceBase

class FrontPageLayoutsWebservice : JsonWebserviceBase<@JvmSuppressWildcards List<FrontPageLayout>, FrontPageLayoutsResponse, FrontPageLayoutsJsonParser>("grdc/homepages") {

    override fun getParser(): FrontPageLayoutsJsonParser {
        return FrontPageLayoutsJsonParser()
    }

}
