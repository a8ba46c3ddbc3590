/*
 * Adapts a list of ElementBase items into a RecyclerView for editing the library, with header rows
 * and edition rows, and forwards taps to a listener it holds only weakly. Updates go through
 * ListAdapter's diffing with DIFF_CALLBACK. getItemViewType maps each element to a view type,
 * onCreateViewHolder builds the matching holder with this adapter as its listener, and
 * onBindViewHolder fills it. Download, update and selection taps on editions all reach
 * userHasClickedOnEdition with the adapter position. Header selection reaches
 * userHasClickedOnHeader with the element itself.
 */
package com.e_i.presse.view.kiosk.librarymodification;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.view.kiosk.KioskRecyclerViewLayoutManager;
import com.e_i.presse.view.kiosk.library.LibraryHeaderViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.HeaderElement;

import java.lang.ref.WeakReference;

class LibraryModificationRecyclerViewAdapter extends ListAdapter<ElementBase, RecyclerView.ViewHolder> implements KioskRecyclerViewLayoutManager.KioskRecyclerViewLayoutManagerListener, LibraryModificationViewHolder.Listener, LibraryModificationHeaderViewHolder.Listener {

    /**
     * DiffUtil calls areContentsTheSame only for pairs that areItemsTheSame has already matched. A
     * false content result rebinds that row in place rather than treating it as a removal plus an
     * insertion.
     */
    public static final DiffUtil.ItemCallback<ElementBase> DIFF_CALLBACK = new DiffUtil.ItemCallback<ElementBase>() {
        @Override
        public boolean areItemsTheSame(@NonNull ElementBase oldItem, @NonNull ElementBase newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ElementBase oldItem, @NonNull ElementBase newItem) {
            return oldItem.areContentTheSame(newItem);
        }
    };

    private static final int REGULAR_TYPE = 0;
    private static final int HEADER_TYPE = 1;

    /**
     * Held weakly so the adapter does not keep its listener alive; once the listener is collected,
     * every forwarded tap is dropped.
     */
    private final WeakReference<LibraryModificationRecyclerViewAdapterListener> listenerReference;

    public LibraryModificationRecyclerViewAdapter(final LibraryModificationRecyclerViewAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.listenerReference = new WeakReference<>(listener);
    }


    @Override
    public void userHasClickedOnCancelButton(int positionOfSubItem) {
        // do nothing
    }

    /**
     * Download, update and selection taps all end in the same userHasClickedOnEdition call, so the
     * listener receives only the position and cannot tell them apart.
     */
    @Override
    public void userHasClickedOnDownloadButton(final int positionOfElement) {
        if(this.listenerReference.get() != null) {
            this.listenerReference.get().userHasClickedOnEdition(positionOfElement);
        }
    }

    @Override
    public void userHasClickedOnUpdateButton(final int positionOfElement) {
        if(this.listenerReference.get() != null) {
            this.listenerReference.get().userHasClickedOnEdition(positionOfElement);
        }
    }

    @Override
    public void userHasSelectedEdition(final int positionOfElement) {
        if(this.listenerReference.get() != null) {
            this.listenerReference.get().userHasClickedOnEdition(positionOfElement);
        }
    }

    /**
     * Header rows report true so they take the full width; every other view type reports false.
     */
    @Override
    public boolean shouldItemAtPositionTakeFullSpan(int position) {
            int viewType = getItemViewType(position);
            return viewType == HEADER_TYPE;
        }

    @Override
    public int getItemViewType(final int position) {
        final ElementBase element = getItem(position);
        if(element instanceof EditionElement) {
            return REGULAR_TYPE;
        } else if(element instanceof HeaderElement) {
            return HEADER_TYPE;
        }

        // Elements of any other class fall back to the base adapter's default of 0, which equals
        // REGULAR_TYPE and so gets an edition holder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ElementBase element = getItem(position);

        // Both the holder class and the element class must match before the casts. Any other
        // combination, or a null element, leaves the holder unbound.
        if(element != null) {
            if(holder instanceof LibraryHeaderViewHolder && element instanceof HeaderElement) {
                final LibraryModificationHeaderViewHolder viewHolder = (LibraryModificationHeaderViewHolder) holder;
                final HeaderElement headerElement = (HeaderElement) element;
                viewHolder.bind(headerElement.date, headerElement.shouldSelect);

            } else if(holder instanceof LibraryModificationViewHolder && element instanceof EditionElement) {
                final LibraryModificationViewHolder viewHolder = (LibraryModificationViewHolder) holder;
                viewHolder.bind((EditionElement) element);
            }
        }
    }

    @Override
    public void userHasSelectedItem(int position, boolean shouldBeSelected) {
        final LibraryModificationRecyclerViewAdapterListener listener = this.listenerReference.get();
        // Rejects positions outside 0..itemCount-1, such as RecyclerView.NO_POSITION (-1) from a
        // holder no longer in the adapter, before getItem is called.
        if(listener != null && position >= 0 && position < this.getItemCount()) {
            listener.userHasClickedOnHeader(getItem(position), shouldBeSelected);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The default branch comes first but catches only types other than HEADER_TYPE, so
        // REGULAR_TYPE and unknown types both build an edition holder.
        switch (viewType) {
            default:
                viewHolder = LibraryModificationViewHolder.newInstance(parent, this);
                break;
            case HEADER_TYPE:
                viewHolder = LibraryModificationHeaderViewHolder.newInstance(parent, this);
                break;
        }

        return viewHolder;
    }

    public interface LibraryModificationRecyclerViewAdapterListener {
        void userHasClickedOnEdition(int positionOfEdition);
        void userHasClickedOnHeader(ElementBase element, boolean shouldBeSelected);
    }
}
