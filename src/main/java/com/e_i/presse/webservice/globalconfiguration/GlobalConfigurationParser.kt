/*
 * Parses the global configuration response with a Gson that holds four custom deserializers. The
 * GlobalConfiguration one handles the root. The election, election portal and CMP ones serve the
 * blocks that GlobalConfigurationDeserializer requests through its context.
 */
package com.e_i.presse.webservice.globalconfiguration

import com.e_i.presse.businessmodel.ElectionConfiguration
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.businessmodel.globalconfiguration.CMPConfiguration
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.election.ElectionConfigurationDeserializer
import com.e_i.presse.webservice.election.ElectionPortalConfigurationDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GlobalConfigurationParser : JsonParserBase<GlobalConfigurationResponse>() {

    override fun getWSResponseClass(): Class<GlobalConfigurationResponse>
    = GlobalConfigurationResponse::class.java

    /**
     * All four adapters must be registered on this one Gson, because context.deserialize calls
     * inside GlobalConfigurationDeserializer resolve through it. Any type left unregistered falls
     * back to Gson's reflective parsing.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(GlobalConfiguration::class.java, GlobalConfigurationDeserializer())
            .registerTypeAdapter(ElectionConfiguration::class.java, ElectionConfigurationDeserializer())
            .registerTypeAdapter(ElectionPortalConfiguration::class.java, ElectionPortalConfigurationDeserializer())
            .registerTypeAdapter(CMPConfiguration::class.java, CMPConfigurationDeserializer())
            .create()
    }
}
