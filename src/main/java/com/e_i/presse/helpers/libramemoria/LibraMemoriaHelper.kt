/*
 * Builds absolute URLs for an edition's daily obituaries and funerals pages. It takes the edition
 * prefix out of a relative URL with one regex, then appends that prefix to the website base URL
 * plus the app prefix.
 */
package com.e_i.presse.helpers.libramemoria

import com.e_i.presse.ApplicationData

object LibraMemoriaHelper {
    val MODULE_POSITION_ON_CONTENT_LIST = 7

    /**
     * Matches only a leading "/edition-" segment up to the next slash, so "/edition-x/news/1"
     * yields "/edition-x" and a URL not starting that way yields null.
     */
    private const val EDITION_BASE_REGEX = "^(/edition-[^/]*)"
    private const val APP_PREFIXE = "/app"
    private const val OBITUARIES_URL = "/avis-de-deces-du-jour"
    private const val FUNERALS_URL = "/obseques-du-jour"

    fun getEditionBaseUrl(url:String):String? {
        return Regex(EDITION_BASE_REGEX).find(url)?.value
    }

    fun getFuneralsUrl(editionRelativeUrlBase:String): String {
        return ApplicationData.getWebsiteBaseUrl()+APP_PREFIXE+editionRelativeUrlBase+ FUNERALS_URL
    }

    fun getObituariesUrl(editionRelativeUrlBase:String):String {
        return ApplicationData.getWebsiteBaseUrl()+APP_PREFIXE+editionRelativeUrlBase+OBITUARIES_URL
    }

    fun shouldLibraBePlaced(keyword:String?):Boolean {
        return keyword != null && Regex(EDITION_BASE_REGEX).containsMatchIn(keyword)
    }
}
