/*
 * Holds keyword blocks with a total size through ListWithTotalSize. It also carries nullable
 * page-level data: an event, analytics dimensions, PianoAnalyticProperties, DfpTargeting and
 * BlocAutoRedacContent blocks. Any of these extras may be absent.
 */
package com.e_i.presse.businessmodel.editorial.layout

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.core.datasource.ListWithTotalSize

class KeywordBlockList(
    items: List<KeywordBlock>,
    totalSize: Int,
    val event: ContentLight?,
    val analyticsDimensions: AnalyticsDimensions?,
    val pianoAnalyticProperties: PianoAnalyticProperties?,
    val targeting: DfpTargeting?,
    val blocsAutoRedac: List<BlocAutoRedacContent>?
) : ListWithTotalSize<KeywordBlock>(items, totalSize)
