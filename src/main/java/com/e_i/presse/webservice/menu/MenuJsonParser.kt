/*
 * Gives the parser base a Gson with dedicated deserializers for menu blocks, menu entries, keyword
 * block layouts, folder display types, content type filters and editions. MenuResponse is built by
 * the base class, and whenever Gson meets one of these types while reading it, the matching
 * deserializer is used instead of reflection.
 */
package com.e_i.presse.webservice.menu

import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.menu.ContentTypeFilter
import com.e_i.presse.businessmodel.menu.FolderDisplayType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.businessmodel.menu.MenuEdition
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.layout.KeywordBlockLayoutDeserializer
import com.e_i.presse.webservice.menu.deserializers.BlockDeserializer
import com.e_i.presse.webservice.menu.deserializers.ContentTypeFilterDeserializer
import com.e_i.presse.webservice.menu.deserializers.FolderDisplayTypeDeserializer
import com.e_i.presse.webservice.menu.deserializers.MenuDeserializer
import com.e_i.presse.webservice.menu.deserializers.MenuEditionDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class MenuJsonParser : JsonParserBase<MenuResponse>() {

    override fun getWSResponseClass(): Class<MenuResponse> {
        return MenuResponse::class.java
    }

    /**
     * registerTypeAdapter matches exact types. Because MenuDto declares List<MenuBase> and
     * List<MenuBlock>, each list element goes through MenuDeserializer or BlockDeserializer. A
     * field declared as a subclass of these types would not use these adapters. A new model type
     * needing custom parsing must be registered here too.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(MenuBlock::class.java, BlockDeserializer())
            .registerTypeAdapter(MenuBase::class.java, MenuDeserializer())
            .registerTypeAdapter(KeywordBlockLayout::class.java, KeywordBlockLayoutDeserializer())
            .registerTypeAdapter(FolderDisplayType::class.java, FolderDisplayTypeDeserializer())
            .registerTypeAdapter(ContentTypeFilter::class.java, ContentTypeFilterDeserializer())
            .registerTypeAdapter(MenuEdition::class.java, MenuEditionDeserializer())
            .create()
    }
}
