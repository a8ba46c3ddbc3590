/*
 * Holds one content-list payload as Gson fills it: each property takes the JSON key named in its
 * @SerializedName, so items, nbItems, links and pianoProperties arrive under names that differ
 * from the Kotlin ones.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.EntityInfos
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.google.gson.annotations.SerializedName

class ContentsDto {

    @SerializedName("dfp")
    var dfp: DfpTargeting? = null

    @SerializedName("pianoProperties")
    var pianoAnalyticProperties: PianoAnalyticProperties? = null

    @SerializedName("dimensions")
    var dimensions: AnalyticsDimensions? = null

    /** Contents may contain null items **/
    @SerializedName("items")
    var contents: List<ContentLight>? = null

    /**
     * Keeps 0 when nbItems is absent, since Gson builds the object through its no-arg constructor
     * and only overwrites keys it finds.
     */
    @SerializedName("nbItems")
    var numberOfItems: Int = 0

    @SerializedName("entityInfos")
    var entityInfos: EntityInfos? = null

    @SerializedName("title")
    var title: String? = null

    /**
     * Read through ContentLightDeserializer, so an event of unknown type comes back null.
     */
    @SerializedName("event")
    var event: ContentLight? = null

    @SerializedName("blocsAutoRedac")
    var blocsAutoRedac: List<BlocAutoRedacContent> = arrayListOf()

    /** List links may contain null items **/
    @SerializedName("links")
    var listLinks: List<ListLink>? = arrayListOf()

}
