/*
 * Maps an ordered list of formats to pager pages. The format at each position decides both the
 * fragment created for that page and its tab title, and getPositionForFormat turns a format back
 * into a position.
 */
package com.e_i.presse.view.multimedia

import androidx.fragment.app.Fragment

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.view.common.TabLayoutViewPagerAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.image.MultimediaImageFragment
import com.e_i.presse.view.multimedia.video.MultimediaVideoFragment

// ================================================================================
// MARK: - Constructor
// ================================================================================
class MultimediaViewPagerAdapter(fragment: Fragment, val items: List<FormatType>) : TabLayoutViewPagerAdapterBase(fragment) {

    fun getPositionForFormat(format: FormatType): Int {
        // Returns the first index of the format, or -1 when the list holds no tab for it.
        return items.indexOf(format)
    }

    // ================================================================================
    // MARK: - TabLayoutViewPagerAdapterBase
    // ================================================================================
    override fun getItemCount(): Int {
        return items.count()
    }

    override fun createFragment(position: Int): Fragment {
        // Video and gallery pages get their own fragments. Any other format gets a generic
        // MultimediaFragment that is told which format to show.
        return when (items[position]) {
            FormatType.VIDEO -> MultimediaVideoFragment()
            FormatType.GALLERY -> MultimediaImageFragment()
            else -> {
                val items = items
                MultimediaFragment().also {
                    it.formatType = items[position]
                }
            }
        }
    }

    override fun getItemTitle(position: Int): String {
        return BaseApplication.getApplication().let {
            // This when has no else branch, so as an expression it compiles only if these five
            // branches cover every FormatType value.
            when (items[position]) {
                FormatType.GALLERY -> it.getString(R.string.media_label_gallery)
                FormatType.VIDEO -> it.getString(R.string.media_label_video)
                FormatType.PODCAST -> it.getString(R.string.media_label_podcast)
                FormatType.DESINFOX -> it.getString(R.string.media_label_desinfox)
                FormatType.LONG_FORMAT -> it.getString(R.string.media_label_longformat)
            }
        }
    }
}
