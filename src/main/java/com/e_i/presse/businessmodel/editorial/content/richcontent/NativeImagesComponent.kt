/*
 * Adds a non-null list of images to the html and sign count held by BaseComponent.
 */
package com.e_i.presse.businessmodel.editorial.content.richcontent

import com.e_i.presse.businessmodel.editorial.Image

class NativeImagesComponent(
        html: String,
        numberOfSigns: Int,
        val images: List<Image>
) : BaseComponent(html, numberOfSigns) {

    companion object {
        const val serialVersionUID = -8011609146619643426L
    }
}
