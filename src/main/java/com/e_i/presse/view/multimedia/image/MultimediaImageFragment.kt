/*
 * Gallery page of the multimedia pager. It reuses MultimediaFragment with the format fixed to
 * GALLERY and supplies an image adapter.
 */
package com.e_i.presse.view.multimedia.image

import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.MultimediaFragment

// ================================================================================
// MARK: - Constructor
// ================================================================================
class MultimediaImageFragment : MultimediaFragment() {

    init {
        // Setting the format in the initializer puts it in place as soon as the fragment is built,
        // before any lifecycle callback runs.
        formatType = FormatType.GALLERY
    }

    // ================================================================================
    // MARK: - MultimediaFragment
    // ================================================================================
    override fun userHasClickedOnContent(position: Int) {
        // The base handling runs first, and then the opening is tagged with the gallery content
        // type.
        super.userHasClickedOnContent(position)

        // Gallery
        tagContentOpening(position, ContentType.GALLERY)
    }

    override fun buildAdapter(): PagedListWithLoaderAdapterBase<ItemBase> {
        // The fragment passes itself as the adapter's listener, so it receives the adapter's
        // listener calls.
        return MultimediaImageAdapter(this)
    }
}
