package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.core.datasource.ListWithTotalSize

/**
 * This is a basic class that can be used to display lists of content.
 *
 * @property title                  The title of the list.
 * @property event                  This article will only be displayed if there is
 * an ongoing event.
 * @property analyticsDimensions    The data associated with dimensions of contents
 * for analytics.
 * @property pianoAnalyticProperties Analytics properties used to tag the content.
 * @property targeting              The DFP targeting data.
 * @property blocsAutoRedac         A list of optional autodec's articles.
 * @property links                  the links for the list pages.
 */
open class ContentLightList(
    val title: String?,
    items: List<ContentLight>,
    totalSize: Int,
    val event: ContentLight?,
    val analyticsDimensions: AnalyticsDimensions?,
    val pianoAnalyticProperties: PianoAnalyticProperties?,
    var targeting: DfpTargeting?,
    val blocsAutoRedac: List<BlocAutoRedacContent>?,
    val links: List<ListLink>?
) : ListWithTotalSize<ContentLight>(items, totalSize)
