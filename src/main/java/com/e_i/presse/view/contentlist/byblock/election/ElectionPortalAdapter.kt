/*
 * Adapts the block-based content list to an election portal: election rows get their own view
 * types and view holders, and everything else falls back to ListByBlockAdapterBase.
 * getItemViewType picks out the menu row and candidate items, and getContentViewType splits the
 * other election content items by model and by whether they have an image. getViewHolder then
 * builds the holder that matches the number. Most holders get the adapter itself as their
 * listener, and the adapter relays their link clicks to the screen's Listener.
 */
package com.e_i.presse.view.contentlist.byblock.election

import android.util.SparseIntArray
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.menu.WebMenuGroup
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.ElectionContentItem
import com.e_i.presse.repository.content.`object`.ElectionContentModel
import com.e_i.presse.repository.content.`object`.ElectionContentType
import com.e_i.presse.repository.content.`object`.ElectionPortalMenuItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.ListByBlockAdapterBase
import com.e_i.presse.view.contentlist.viewholder.BlockFooterViewHolder
import com.e_i.presse.view.contentlist.viewholder.BlockHeaderViewHolder
import com.e_i.presse.view.contentlist.viewholder.BlockHeaderViewHolderBase
import com.e_i.presse.view.contentlist.viewholder.election.ElectionABModelViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionCModelViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionCandidateViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionNoImageABModelViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionNoImageCModelViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionPortalBlockFooterViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionPortalBlockHeaderViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionPortalDModelViewHolder
import com.e_i.presse.view.contentlist.viewholder.election.ElectionPortalMenuViewHolder

class ElectionPortalAdapter(
    dfpAdLoaderHelper: DfpAdLoaderHelper?,
    taboolaLoaderHelper: TaboolaLoaderHelper?,
    listener: ElectionPortalAdapter.Listener,
    provider: ListByBlockAdapterBase.Provider,
    private val positionMap: SparseIntArray? = null, // contient l'indexe position/block
    electionPortalConfiguration: ElectionPortalConfiguration?
) : ListByBlockAdapterBase<ElectionPortalAdapter.Listener>(
    dfpAdLoaderHelper,
    taboolaLoaderHelper,
    listener,
    provider
), BlockHeaderViewHolderBase.Listener, ElectionCandidateViewHolder.Listener {
    /**
     * View type numbers for election rows run from 101 to 109, so they never collide with the
     * literal 0 and 1 that getViewHolder uses for block header and footer.
     */
    companion object {

        private const val MENU_TYPE = 101
        private const val A_CONTENT_MODEL = 102
        private const val A_CONTENT_MODEL_NO_IMAGE = 103
        private const val B_CONTENT_MODEL = 104
        private const val B_CONTENT_MODEL_NO_IMAGE = 105
        private const val C_CONTENT_MODEL = 106
        private const val C_CONTENT_MODEL_NO_IMAGE = 107
        private const val D_CONTENT_MODEL = 108
        /**
         * Returned only by getItemViewType, for model C items of type CANDIDATE, which settles
         * them before any image-based split.
         */
        private const val CANDIDATE_CONTENT_MODEL = 109
    }

    init {
        // Kept on the inherited property so bindViewHolder can pass it, together with portalMenu,
        // to the menu holder.
        this.electionPortalConfiguration = electionPortalConfiguration
    }

    /**
     * The setter refreshes only adapter position 0, so a new menu is drawn only if the menu row
     * sits first in the list.
     */
    var portalMenu: WebMenuGroup? = null
        set(value) {
            field = value
            notifyItemChanged(0)
        }

    /**
     * Example: a model B item without an image gives 105 and gets an
     * ElectionNoImageABModelViewHolder. Model D ignores hasImage and always gives 108. Items that
     * are not ElectionContentItem keep the base mapping.
     */
    override fun getContentViewType(position: Int, item: ContentItem?): Int {
        return if (item is ElectionContentItem) {
            when (item.model) {
                ElectionContentModel.A -> {
                    if (item.hasImage) {
                        A_CONTENT_MODEL
                    } else {
                        A_CONTENT_MODEL_NO_IMAGE
                    }
                }
                ElectionContentModel.B -> {
                    if (item.hasImage) {
                        B_CONTENT_MODEL
                    } else {
                        B_CONTENT_MODEL_NO_IMAGE
                    }
                }
                ElectionContentModel.C -> {
                    if (item.hasImage) {
                        C_CONTENT_MODEL
                    } else {
                        C_CONTENT_MODEL_NO_IMAGE
                    }
                }
                ElectionContentModel.D -> {
                    D_CONTENT_MODEL
                }
            }
        } else {
            super.getContentViewType(position, item)
        }
    }

    /**
     * A and B share one holder class per image variant, so the model letter only changes the type
     * number. Unknown numbers go to the base class.
     */
    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // block footer view type
            1 -> ElectionPortalBlockFooterViewHolder.newInstance(parent)
            // block header view type
            0 -> ElectionPortalBlockHeaderViewHolder.newInstance(
                parent,
                this@ElectionPortalAdapter
            )
            // The menu holder gets whatever listenerReference yields at creation time, not the
            // adapter.
            MENU_TYPE -> {
                ElectionPortalMenuViewHolder.newInstance(
                    parent,
                    listenerReference.get()
                )
            }
            A_CONTENT_MODEL, B_CONTENT_MODEL -> {
                ElectionABModelViewHolder.newInstance(
                    parent,
                    this@ElectionPortalAdapter
                )
            }
            A_CONTENT_MODEL_NO_IMAGE, B_CONTENT_MODEL_NO_IMAGE -> {
                ElectionNoImageABModelViewHolder.newInstance(
                    parent,
                    this@ElectionPortalAdapter
                )
            }
            C_CONTENT_MODEL -> {
                ElectionCModelViewHolder.newInstance(parent, this@ElectionPortalAdapter)
            }
            C_CONTENT_MODEL_NO_IMAGE -> {
                ElectionNoImageCModelViewHolder.newInstance(
                    parent,
                    this@ElectionPortalAdapter
                )
            }
            D_CONTENT_MODEL -> {
                ElectionPortalDModelViewHolder.newInstance(
                    parent,
                    this@ElectionPortalAdapter
                )
            }
            CANDIDATE_CONTENT_MODEL -> {
                ElectionCandidateViewHolder.newInstance(parent, this@ElectionPortalAdapter)
            }
            else -> super.getViewHolder(parent, viewType)
        }
    }

    /**
     * Receives the link URL and title that the adapter forwards from its holders, on top of the
     * base listener callbacks.
     */
    interface Listener : ListByBlockAdapterBase.Listener {
        fun userHasClickedOnLink(url: String, title: String)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: ItemBase) {

        when (holder) {
            is ElectionPortalMenuViewHolder -> {

                // While portalMenu is null the holder is left unbound and keeps its previous
                // content. Setting portalMenu later rebinds it through notifyItemChanged(0).
                portalMenu?.let {
                    holder.bind(it, electionPortalConfiguration)
                }
            }
            is ElectionCandidateViewHolder -> {
                // The cast holds because only an ElectionContentItem can produce
                // CANDIDATE_CONTENT_MODEL, and holders are reused only within their view type.
                val contentItem = item as ElectionContentItem
                holder.bind(contentItem.content)
            }
            else -> {
                super.bindViewHolder(holder, position, item)
            }
        }
    }

    override fun getItemViewType(position: Int, item: ItemBase?): Int {
        return when (item) {
            is ElectionPortalMenuItem -> {
                MENU_TYPE
            }
            is ElectionContentItem -> {
                // Both tests must pass: a model C item of another type, or a candidate-type item
                // of another model, keeps the base type.
                if (item.model == ElectionContentModel.C && item.type == ElectionContentType.CANDIDATE) {
                    CANDIDATE_CONTENT_MODEL
                } else {
                    super.getItemViewType(position, item)
                }
            }
            else -> super.getItemViewType(position, item)
        }
    }

    override fun userHasClickedOnLink(url: String, title: String) {
        // If the reference yields null, the click is dropped.
        listenerReference.get()?.userHasClickedOnLink(url, title)
    }

    /**
     * Builds the generic footer, unlike view type 1 in getViewHolder, which gives the
     * election-portal footer.
     */
    override fun createBlockFooterViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return BlockFooterViewHolder.newInstance(parent)
    }

    /**
     * Builds the generic header, with this adapter as its header listener.
     */
    override fun createBlockHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return BlockHeaderViewHolder.newInstance(parent, this@ElectionPortalAdapter)
    }
}
