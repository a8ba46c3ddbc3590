/*
 * Wraps a list of light contents and its total size in a ContentLightList with no title and no
 * links, keeps the entity's information alongside, and records on it whether the list holds any
 * items.
 */
package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent

class ContentEntityList(
    items: List<ContentLight>,
    totalSize: Int,
    event: ContentLight?,
    analyticsDimensions: AnalyticsDimensions?,
    pianoAnalyticProperties: PianoAnalyticProperties?,
    targeting: DfpTargeting?,
    blocsAutoRedac: List<BlocAutoRedacContent>?,
    /**
     * The information about this entity.
     */
    val entityInformations: EntityInfos
) : ContentLightList(
    title = null,
    items = items,
    totalSize = totalSize,
    event = event,
    analyticsDimensions = analyticsDimensions,
    pianoAnalyticProperties = pianoAnalyticProperties,
    targeting = targeting,
    blocsAutoRedac = blocsAutoRedac,
    links = null
) {
    init {
        // Writes into the EntityInfos object the caller passed in: empty items set hasContents to
        // false even when totalSize is above zero.
        this.entityInformations.hasContents = items.isNotEmpty()
    }
}
