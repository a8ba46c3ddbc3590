/*
 * Specializes the multimedia list for video: items use the video format, and opening one is tagged
 * as video content.
 */
package com.e_i.presse.view.multimedia.video

import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.MultimediaFragment

class MultimediaVideoFragment : MultimediaFragment() {

    init {
        formatType = FormatType.VIDEO
    }

    override fun userHasClickedOnContent(position: Int) {
        // Parent click handling runs first, then the opening is tagged.
        super.userHasClickedOnContent(position)
        // Tag a clic item
        tagContentOpening(position, ContentType.VIDEO)
    }
}
