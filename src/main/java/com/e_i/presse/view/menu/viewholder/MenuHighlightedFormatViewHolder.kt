/*
 * Renders a row of highlighted content formats as tappable chips in a FlexboxLayout, so the chips
 * wrap across lines. On every bind the row is emptied and rebuilt from ApplicationData. Each
 * format whose keyword URL is set becomes one chip with a label, a 16dp icon and a click handler
 * that reports its FormatType to a weakly held Listener. Apart from being passed to super.bind,
 * the bound item only decides the separator.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuHighlightedFormatsItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.google.android.flexbox.FlexboxLayout

import java.lang.ref.WeakReference

class MenuHighlightedFormatViewHolder private constructor(itemView: View, listener: Listener) :
    MenuBaseViewHolder(itemView) {

	interface Listener {
		fun userHasClickedOnHighlightedFormat(format: FormatType)
	}

	private val listenerReference: WeakReference<Listener> = WeakReference(listener)

    private val flexboxLayout: FlexboxLayout = itemView.findViewById(R.id.highlighted_format_layout)
	private val separatorView: View = itemView.findViewById(R.id.separator)

    // 16dp converted to pixels
    private val drawableSize: Int = (16 * itemView.context.resources.displayMetrics.density).toInt()

	private fun addElementToFlexbox(title : String, @DrawableRes icon : Int, format: FormatType) {
		// Inflated with attachToRoot false, so the chip gets the flexbox's layout params but
		// inflate returns the chip itself. This lets apply configure the chip before the explicit
		// addView below.
		LayoutInflater.from(itemView.context).inflate(R.layout.burger_menu_highlighted_format_element, flexboxLayout, false).apply {
			findViewById<TextView>(R.id.textview).apply {
				text = title

				// An id of 0 skips the drawable lookup and leaves the chip with text only.
				if (icon != 0) {
					ContextCompat.getDrawable(itemView.context, icon)?.let {
						// setCompoundDrawables draws with the drawable's own bounds, so the bounds
						// must be set first; the icon goes in the left slot.
						it.setBounds(0, 0, drawableSize, drawableSize)
						setCompoundDrawables(it, null, null, null)
					}
				}
			}

			setOnClickListener{
				listenerReference.get()?.userHasClickedOnHighlightedFormat(format = format)
			}

			flexboxLayout.addView(this)
		}
	}

    override fun bind(menu: MenuItemBase) {
        if(menu is MenuHighlightedFormatsItem) {
            // A recycled holder keeps its chips, so clearing first stops chips from earlier binds
            // piling up.
            flexboxLayout.removeAllViews()

            // Chip order follows these checks: video, gallery, podcast, desinfox, long format. A
            // null URL makes the comparison null == true, which is false, so that chip is skipped
            // just like a blank one.
            if (ApplicationData.formatVideoKeywordRelativeUrl?.isNotBlank() == true) {
                addElementToFlexbox(title = itemView.context.getString(R.string.media_label_video), icon = R.drawable.ic_content_type_video, format = FormatType.VIDEO)
            }
            if (ApplicationData.formatImageKeywordRelativeUrl?.isNotBlank() == true) {
                addElementToFlexbox(title = itemView.context.getString(R.string.media_label_gallery), icon = R.drawable.ic_content_type_gallery, format = FormatType.GALLERY)
            }
            if (ApplicationData.formatPodcastKeywordRelativeUrl?.isNotBlank() == true) {
                addElementToFlexbox(title = itemView.context.getString(R.string.media_label_podcast), icon = R.drawable.ic_content_type_podcast, format = FormatType.PODCAST)
            }
            if (ApplicationData.formatDesinfoxKeywordRelativeUrl?.isNotBlank() == true) {
                addElementToFlexbox(title = itemView.context.getString(R.string.media_label_desinfox), icon = R.drawable.ic_content_type_desinfox, format = FormatType.DESINFOX)
            }
            if (ApplicationData.formatLongFormatKeywordRelativeUrl?.isNotBlank() == true) {
                addElementToFlexbox(title = itemView.context.getString(R.string.media_label_longformat), icon = R.drawable.ic_content_type_longformat, format = FormatType.LONG_FORMAT)
            }

			separatorView.visibility = if (menu.displayType == MenuDisplayType.ALT || menu.isFirstOfBlock) View.GONE else View.VISIBLE
        }
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuHighlightedFormatViewHolder {
            return MenuHighlightedFormatViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_highlighted_format_layout), listener)
        }
    }
}
