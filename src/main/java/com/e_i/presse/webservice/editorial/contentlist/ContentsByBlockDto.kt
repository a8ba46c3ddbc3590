/*
 * Holds the result of the block-list request as Gson fills it: ad targeting, analytics data, the
 * keyword blocks, the auto-redac blocks and an optional event content.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.google.gson.annotations.SerializedName

class ContentsByBlockDto {
    var dfp: DfpTargeting? = null
    var dimensions: AnalyticsDimensions? = null

    @SerializedName("pianoProperties")
    var pianoAnalyticProperties: PianoAnalyticProperties? = null

    /**
     * Mutable because ContentsByBlockWebservice replaces it with rebuilt blocks once parsing ends.
     */
    var blocks: MutableList<KeywordBlock>? = null
    var blocsAutoRedac: List<BlocAutoRedacContent>? = null
    var event: ContentLight? = null
}
