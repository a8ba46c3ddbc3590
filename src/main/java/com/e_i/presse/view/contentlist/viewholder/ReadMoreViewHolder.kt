/*
 * Shows a single "read more" row in a RecyclerView content list and picks its colours from the
 * block type it follows. newInstance inflates read_more_layout under the parent, and bind then
 * restyles the same views each time the holder is reused.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.core.utils.ViewUtils

class ReadMoreViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Both views are nullable, so every styling call goes through ?. and is skipped when the
     * layout lacks that id.
     */
    private val container: ConstraintLayout? = itemView.findViewById(R.id.container)

    private val readMoreTextView: TextView? = itemView.findViewById(R.id.tv_read_more)

    /**
     * Both branches set all three properties, so a recycled holder never keeps the colours of an
     * earlier block type.
     */
    fun bind(blockType: BlockType?) {
        when (blockType) {
            // Gallery and magazine blocks get the dark background, the custom-block button
            // drawable and white text.
            BlockType.GALLERY, BlockType.MAGAZINE -> {
                container?.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.background_dark
                    )
                )
                readMoreTextView?.background = ContextCompat.getDrawable(
                    itemView.context, R.drawable.sh_custom_block_read_more_background
                )
                readMoreTextView?.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.invariant_white)
                )
            }
            else -> {
                // Any other type, null included, falls back to the default background, drawable
                // and text colour.
                container?.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.background)
                )
                readMoreTextView?.background = ContextCompat.getDrawable(
                    itemView.context, R.drawable.sh_read_more_background
                )
                readMoreTextView?.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.text)
                )
            }
        }
    }

    companion object {
        fun newInstance(parent: ViewGroup): ReadMoreViewHolder {
            return ReadMoreViewHolder(
                ViewUtils.inflateView(
                    parent, R.layout.read_more_layout
                )
            )
        }
    }

}
