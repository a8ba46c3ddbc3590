/*
 * Extends BaseComponent with an optional video provider and source url beside the html and sign
 * count.
 */
package com.e_i.presse.businessmodel.editorial.content.richcontent

class NativeVideoComponent(
        html: String,
        numberOfSigns: Int,
        val provider: String?,
        val source: String? // url de la vidéo
) : BaseComponent(html, numberOfSigns) {

    companion object {
        const val serialVersionUID = 6012601160494534111L
    }
}
