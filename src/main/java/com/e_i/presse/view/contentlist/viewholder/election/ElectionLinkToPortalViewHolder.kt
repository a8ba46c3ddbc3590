/*
 * Shows the election title as a tappable link; tapping the title text, not the whole row, asks the
 * adapter listener to open the election portal.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.election.ElectionContentListAdapter

class ElectionLinkToPortalViewHolder private constructor(
    view: View,
    private val listener: ElectionContentListAdapter.Listener?
) : RecyclerView.ViewHolder(view) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: ElectionContentListAdapter.Listener?): ElectionLinkToPortalViewHolder {
            return ElectionLinkToPortalViewHolder(
                ViewUtils.inflateView(parent, R.layout.content_list_election_link_to_portal_layout),
                listener
            )
        }
    }

    /**
     * The listener may be null, in which case the click is still registered but does nothing.
     */
    fun bind(electionTitle: String) {
        val titleTextView: TextView = itemView.findViewById(R.id.election_title)
        titleTextView.text = electionTitle
        titleTextView.setOnClickListener {
            listener?.userHasClickedOnGoToElectionPortal()
        }
    }
}
