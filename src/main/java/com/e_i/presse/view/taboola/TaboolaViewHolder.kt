package com.e_i.presse.view.taboola

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder
import com.taboola.android.TBLClassicUnit

/**
 * Instances are made only through the factories below, which use the same layout and differ only
 * in whether the separator is shown.
 */
class TaboolaViewHolder private constructor(view: View, showSeparator: Boolean) : AdViewHolder(view, showSeparator) {

	/**
	 * Only delegates to AdViewHolder.bind; a null widget is passed through unchanged.
	 */
	override fun bind(taboolaWidget: View?) {
		super.bind(taboolaWidget)
	}

	companion object {
		/**
		 * @return a new taboola view holder with the taboola widget item layout and a taboola separator
		 */
		fun newInstance(parent: ViewGroup): RecyclerView.ViewHolder {
			return TaboolaViewHolder(ViewUtils.inflateView(parent, R.layout.taboola_item_layout), true)
		}

		/**
		 * @return a new taboola view holder with the taboola widget item layout but without a taboola separator
		 */
		fun newInstanceNoSeparator(parent: ViewGroup): RecyclerView.ViewHolder {
			// Same layout as newInstance, with the separator flag set to false.
			return TaboolaViewHolder(ViewUtils.inflateView(parent, R.layout.taboola_item_layout), false)
		}
	}
}
