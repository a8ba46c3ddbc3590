package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.core.utils.ViewUtils.inflateView

/**
 * The block title view holder.
 */
open class BlockTitleViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Nullable because the layout may lack this id. When it is missing, background styling is
     * skipped.
     */
    private val container : ConstraintLayout? = itemView.findViewById(R.id.container)
    private val titleTextView : TextView? = itemView.findViewById(R.id.tv_title)

    /**
     * Binds this view holder with the given title.
     * @param title The title.
     * @param blockType The block type which can either be [BlockType.GALLERY] or
     * [BlockType.MAGAZINE] when the block should be displayed in dark mode.
     */
    open fun bind(title : String, blockType : BlockType) {
        titleTextView?.text = title

        // By default, don't hardcode opaque black and white.
        val backgroundColorResId : Int
        val textColorResId : Int
        // Only GALLERY and MAGAZINE get the dark background with invariant white text. Every other
        // type uses the themed colors.
        when (blockType) {
            BlockType.GALLERY, BlockType.MAGAZINE -> {
                backgroundColorResId = R.color.background_dark
                textColorResId = R.color.invariant_white
            }
            else -> {
                backgroundColorResId = R.color.background
                textColorResId = R.color.text
            }
        }
        // Both colors are applied on every bind, so a holder recycled from a dark block does not
        // keep dark styling.
        container?.setBackgroundColor(
                ContextCompat.getColor(itemView.context, backgroundColorResId))
        titleTextView?.setTextColor(
                ContextCompat.getColor(itemView.context, textColorResId))
    }

    companion object {

        /**
         * Factory method for a [BlockTitleViewHolder] instance.
         * @param parent    The parent to which the new view is to be added.
         * @return  A [BlockTitleViewHolder] instance.
         */
        fun newInstance(parent : ViewGroup) : BlockTitleViewHolder =
                BlockTitleViewHolder(parent.inflateView(R.layout.block_title_layout))

    }
}
