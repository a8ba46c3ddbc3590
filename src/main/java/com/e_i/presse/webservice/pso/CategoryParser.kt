/*
 * Decodes the category list response. CategoryDeserializer is registered so that each Category in
 * the list is built by it rather than by Gson's reflective default.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.pso.deserializers.CategoryDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class CategoryParser : JsonParserBase<CategoryResponse>() {

    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(Category::class.java, CategoryDeserializer())
                .create()
    }

    /**
     * This class tells the base parser which response type to decode into.
     */
    override fun getWSResponseClass(): Class<CategoryResponse> {
        return CategoryResponse::class.java
    }
}
