/*
 * Shows one edition cell. Binding resizes the image to the width chosen by the adapter, fills the
 * title and subtitle, and loads the cover or a placeholder. It draws the heart either full and
 * tinted or empty and untinted, based on the selected flag. A click on the cell reports its
 * position and a click on the heart reports the edition code, both through Listener.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.view.menu.viewitem.MenuEditionItem
import com.e_i.presse.view.utils.ImageLoadingUtils

internal class EditionViewHolder(itemView: View, val listener: Listener) :
    RecyclerView.ViewHolder(itemView) {

    private val titleTextView: TextView = itemView.findViewById(R.id.title_textview)
    private val subtitleTextView: TextView = itemView.findViewById(R.id.subtitle_textview)
    private val imageview: ImageView = itemView.findViewById(R.id.imageview)
    private val selectedImageview: ImageView = itemView.findViewById(R.id.select_imagebutton)

    init {
        itemView.setOnClickListener {
            // The position is read when the click happens, so it matches the adapter's current
            // order.
            listener.userHasClickedOnItem(adapterPosition)
        }
    }

    fun bind(edition: MenuEditionItem, cellWidth: Int) {
        val imageLayoutParams = imageview.layoutParams
        imageLayoutParams.width = cellWidth
        imageview.layoutParams = imageLayoutParams

        titleTextView.text = edition.title
        // A missing subtitle is written as empty text so a recycled cell drops the previous item's
        // subtitle.
        subtitleTextView.text = edition.subTitle ?: ""

        if (edition.imageUrl != null)
            ImageLoadingUtils.loadImageFromUrl(
                imageview,
                edition.imageUrl,
                R.drawable.sh_placeholder,
                ImageView.ScaleType.FIT_XY
            )
        else {
            imageview.scaleType = ImageView.ScaleType.FIT_XY
            imageview.setImageResource(R.drawable.sh_placeholder)
        }

        selectedImageview.setImageResource(
            if (edition.selected) R.drawable.ic_coeur_plein else R.drawable.ic_coeur_vide
        )

        if (edition.selected) {
            selectedImageview.setColorFilter(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.main
                )
            )
        } else {
            // Clearing is needed because a recycled cell may still carry the tint of a selected
            // item.
            selectedImageview.clearColorFilter()
        }

        // Set again on each bind so the click sends the code of the edition now shown.
        selectedImageview.setOnClickListener {
            listener.userHasSelectedEdition(edition.code)
        }
    }

    interface Listener {
        fun userHasClickedOnItem(position: Int)
        fun userHasSelectedEdition(code: String)
    }
}
