/*
 * Adds an optional source url to the html and sign count kept by BaseComponent.
 */
package com.e_i.presse.businessmodel.editorial.content.richcontent

class NativeHtmlComponent(
        html: String,
        numberOfSigns: Int,
        val source: String? // url
) : BaseComponent(html, numberOfSigns) {

    companion object {
        const val serialVersionUID = 7954390214205570233L
    }
}
