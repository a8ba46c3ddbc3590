/*
 * Holds one page of contents for an entity: item count, analytics data, ad targeting, auto-redac
 * blocks, entity details and an optional event.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.EntityInfos
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.google.gson.annotations.SerializedName

	/**
	 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Fields absent
	 * from the JSON keep their defaults; for example, nbItems stays 0.
	 */
	class ContentsByEntityDto(
		var nbItems: Int = 0,
		var dimensions: AnalyticsDimensions? = null,
		@SerializedName("pianoProperties")
		var pianoAnalyticProperties: PianoAnalyticProperties? = null,
		var event: ContentLight? = null,
		var items: MutableList<ContentLight>? = null,
		var dfp: DfpTargeting? = null,
		var blocsAutoRedac: List<BlocAutoRedacContent>? = null,
		var entityInfos: EntityInfos? = null
	)
