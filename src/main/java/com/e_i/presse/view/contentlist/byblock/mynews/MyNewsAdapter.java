/*
 * Adapts the block-by-block content list for a user-customised news page. Each block gets a header
 * holder with delete and move-to-first options and a read-more footer. Option clicks go from the
 * header holder to this adapter, which is the holder's listener, and then on to a weakly held
 * outer listener, carrying only the adapter position.
 */
package com.e_i.presse.view.contentlist.byblock.mynews;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.view.ListByBlockAdapterBase;
import com.e_i.presse.view.contentlist.viewholder.BlockTitleMyNewsViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ReadMoreViewHolder;

import java.lang.ref.WeakReference;

class MyNewsAdapter extends ListByBlockAdapterBase<MyNewsAdapter.Listener> implements BlockTitleMyNewsViewHolder.Listener
{
    /**
     * Weak reference so the adapter does not keep its listener reachable; once the listener is
     * collected, option clicks are dropped.
     */
    private final WeakReference<Listener> listenerReference;
    public interface Listener extends ListByBlockAdapterBase.Listener
    {
        void userHasClickedOnDelete(int pAdapterPosition);
        void userHasClickedOnMoveToFirstPlace(int pAdapterPosition);
    }
    public MyNewsAdapter(DfpAdLoaderHelper pDfpAdLoaderHelper, TaboolaLoaderHelper pTaboolaLoaderHelper, Listener pListener, Provider pProvider)
    {
        super(pDfpAdLoaderHelper, pTaboolaLoaderHelper, pListener, pProvider);
        listenerReference = new WeakReference<>(pListener);
    }

    @Override
    public void userHasClickedOnDeleteOption(int pAdapterPosition)
    {
        // If the listener is gone, the click is ignored.
        if (listenerReference != null && listenerReference.get() != null)
        {
            listenerReference.get().userHasClickedOnDelete(pAdapterPosition);
        }
    }

    @Override
    public void userHasClickedOnMoveToFirstPlaceOption(int pAdapterPosition)
    {
        if (listenerReference != null && listenerReference.get() != null)
        {
            listenerReference.get().userHasClickedOnMoveToFirstPlace(pAdapterPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder createBlockFooterViewHolder(ViewGroup parent)
    {
        // The footer of every block is the shared read-more holder, with no click wiring added
        // here.
        return ReadMoreViewHolder.Companion.newInstance(parent);
    }

    @Override
    public RecyclerView.ViewHolder createBlockHeaderViewHolder(ViewGroup parent)
    {
        // Passing this adapter makes header option clicks come back to the two relay methods
        // above.
        return BlockTitleMyNewsViewHolder.Companion.newInstance(parent, this);
    }
}
