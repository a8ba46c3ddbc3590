/*
 * Multimedia list screen whose formatType chooses the screen title, the keyword URL of the list it
 * loads, and the format handed to the adapter. formatType defaults to VIDEO and is read only when
 * getMenu or buildAdapter runs, so a change affects only later calls to them.
 */
package com.e_i.presse.view.multimedia

import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.navigation.ContentListNavigation
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType

open class MultimediaFragment : MultimediaFragmentBase(), MultimediaAdapter.Listener {

    var formatType: FormatType = FormatType.VIDEO

    /**
     * The when covers every FormatType with no else branch, so a new enum value needs a branch
     * here and in getMenu before this compiles.
     */
    private fun getFormatTitle(type: FormatType): String {
        val stringId = when (type) {
            FormatType.PODCAST -> R.string.media_label_podcast
            FormatType.DESINFOX -> R.string.media_label_desinfox
            FormatType.LONG_FORMAT -> R.string.media_label_longformat
            FormatType.GALLERY -> R.string.media_label_gallery
            FormatType.VIDEO -> R.string.media_label_video
        }

        // The string is resolved through the application, not the fragment, so this does not need
        // an attached context.
        return BaseApplication.getApplication().getString(stringId)
    }


    /**
     * Each branch pairs the format's title with its own ApplicationData keyword URL; for example
     * GALLERY gets the gallery label and the image keyword URL.
     */
    override fun getMenu(): ContentListNavigation {
        return when (formatType) {
            FormatType.PODCAST -> {
                ContentListNavigation(
                    getFormatTitle(formatType),
                    ApplicationData.getFormatPodcastKeywordRelativeUrl()
                )
            }
            FormatType.DESINFOX -> {
                ContentListNavigation(
                    getFormatTitle(formatType),
                    ApplicationData.getFormatDesinfoxKeywordRelativeUrl()
                )
            }
            FormatType.LONG_FORMAT -> {
                ContentListNavigation(
                    getFormatTitle(formatType),
                    ApplicationData.getFormatLongFormatKeywordRelativeUrl()
                )
            }
            FormatType.GALLERY -> {
                ContentListNavigation(
                    getFormatTitle(formatType),
                    ApplicationData.getFormatImageKeywordRelativeUrl()
                )
            }
            FormatType.VIDEO -> {
                ContentListNavigation(
                    getFormatTitle(formatType),
                    ApplicationData.getFormatVideoKeywordRelativeUrl()
                )
            }
        }
    }


    override fun buildAdapter(): PagedListWithLoaderAdapterBase<ItemBase> {
        return MultimediaAdapter(formatType, this)
    }

    /**
     * This screen leaves the status bar state unchanged.
     */
    override fun shouldFragmentChangeStatusBarState(): Boolean {
        return false
    }
}
