/*
 * Renders one election candidate row: bind reads the portrait URL, state, name and team from a
 * ContentLight, and a click anywhere on the row passes the content URL and title to the Listener.
 * The state comes from the headline text, which is matched against known labels to pick a leading
 * icon. newInstance is the only way to build the holder, so every instance uses the candidate item
 * layout.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

import java.util.Locale

class ElectionCandidateViewHolder private constructor(
    view: View,
    private val listener: Listener
) : RecyclerView.ViewHolder(view) {

    interface Listener {
        fun userHasClickedOnLink(url: String, title: String)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): ElectionCandidateViewHolder {
            return ElectionCandidateViewHolder(
                ViewUtils.inflateView(parent, R.layout.election_candidate_item_layout),
                listener
            )
        }
    }

    /**
     * Lowercases with the default locale before matching, so "Candidat Déclaré" and "candidat
     * déclaré" get the same icon. The masculine and feminine form of each label share one
     * drawable, and a null or unlisted state gives null.
     */
    private fun getPictoForState(state: String?): Drawable? {
        return when (state?.lowercase(Locale.getDefault())) {
            "pas candidat",
            "pas candidate" -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_candidate_not)
            "candidat possible",
            "candidate possible" -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_candidate_possible)
            "candidat déclaré",
            "candidate déclarée" -> ContextCompat.getDrawable(itemView.context, R.drawable.ic_candidate_declared)
            else -> null
        }
    }

    fun bind(content: ContentLight) {
        val itemImageView: ImageView = itemView.findViewById(R.id.item_image)
        val itemStateView: TextView = itemView.findViewById(R.id.item_state)
        val itemNameView: TextView = itemView.findViewById(R.id.item_name)
        val itemTeamView: TextView = itemView.findViewById(R.id.item_team)

        // OR keeps any flags already set, so binding a recycled holder again gives the same
        // result.
        itemNameView.paintFlags = itemNameView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        ImageLoadingUtils.loadImageFromUrl(
            itemImageView,
            ImageUtils.getUrlForSmallSquareDisplay(content.image?.url),
            R.drawable.sh_placeholder,
            ImageView.ScaleType.CENTER_CROP
        )

        // The headline holds the candidate state, shown with a matching drawable
        val state = content.headline
        val stateDrawable = getPictoForState(state)

        itemStateView.text = state

        // Both branches set the drawable and the padding because a recycled view may still show
        // the previous candidate's icon; without the else branch, a row with an unknown state
        // would keep that icon.
        if (stateDrawable != null) {
            itemStateView.setCompoundDrawablesWithIntrinsicBounds(stateDrawable, null,null,null)
            itemStateView.compoundDrawablePadding = itemView.context.resources.getDimension(R.dimen.small_padding_80).toInt()
        } else {
            itemStateView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
            itemStateView.compoundDrawablePadding = 0
        }


        itemNameView.text = content.title
        itemTeamView.text = content.text

        // The listener is reset on each bind so the lambda captures this row's content and not
        // that of an earlier bind.
        itemView.setOnClickListener {
            listener.userHasClickedOnLink(content.url, content.title)
        }
    }
}
