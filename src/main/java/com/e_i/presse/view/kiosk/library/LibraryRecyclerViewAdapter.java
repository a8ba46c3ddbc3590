/*
 * Adapter for the library list. It keeps its own flat list of header and edition rows, chooses a
 * holder type for each row and binds it. It tells the layout manager that headers span the full
 * row and passes edition taps back to the fragment as positions. setElements replaces the whole
 * list and rebinds every row.
 */
package com.e_i.presse.view.kiosk.library;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.view.kiosk.KioskRecyclerViewLayoutManager;
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.HeaderElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LibraryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements KioskRecyclerViewLayoutManager.KioskRecyclerViewLayoutManagerListener,
        EditionViewHolder.EditionViewHolderListener {

    /**
     * Owned list that setElements clears and refills, so callers' lists are copied and never
     * modified.
     */
    private final List<ElementBase> elements;

    /**
     * Weak reference to the fragment; each use checks get() for null.
     */
    private final WeakReference<LibraryRecyclerViewAdapterListener> listenerReference;

    private static final int REGULAR_TYPE = 0;
    private static final int HEADER_TYPE = 1;

    public LibraryRecyclerViewAdapter(LibraryRecyclerViewAdapterListener listener) {
        this.listenerReference = new WeakReference<>(listener);
        elements = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter returns 0, which equals REGULAR_TYPE, so any other element type still
        // gets an edition holder that bind then leaves unbound.
        int type = super.getItemViewType(position);

        ElementBase element = elements.get(position);

        if (element instanceof EditionElement) {
            type = REGULAR_TYPE;
        } else if (element instanceof HeaderElement) {
            type = HEADER_TYPE;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        ElementBase elementBase = elements.get(position);

        if (elementBase != null) {
            // Binding happens only when the holder type and the element type agree; otherwise the
            // recycled holder keeps its old content.
            if (viewHolder instanceof LibraryHeaderViewHolder && elementBase instanceof HeaderElement) {
                ((LibraryHeaderViewHolder) viewHolder).bind(((HeaderElement) elementBase).date);
            } else if (viewHolder instanceof LibraryEditionViewHolder && elementBase instanceof EditionElement) {
                ((LibraryEditionViewHolder) viewHolder).bind((EditionElement) elementBase);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case HEADER_TYPE:
                holder = LibraryHeaderViewHolder.newInstance(parent);
                break;

            // Unknown view types fall through to the edition holder.
            default:
            case REGULAR_TYPE:
                holder = LibraryEditionViewHolder.newInstance(parent, this);
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public void setElements(List<ElementBase> data) {
        elements.clear();
        // Null or empty data leaves the list empty, and notifyDataSetChanged then rebinds every
        // visible row.
        if (data != null && data.size() > 0) {
            elements.addAll(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public void userHasClickedOnDownloadButton(int position) {
        if (listenerReference.get() != null)
            listenerReference.get().userHasClickedOnEdition(position);
    }

    @Override
    public void userHasClickedOnUpdateButton(int position) {
        if (listenerReference.get() != null)
            listenerReference.get().userHasClickedOnEdition(position);
    }

    @Override
    public void userHasClickedOnCancelButton(int positionOfSubItem) {

    }

    @Override
    public boolean shouldItemAtPositionTakeFullSpan(int position) {
        boolean result = false;

        if (getItemViewType(position) == HEADER_TYPE)
            result = true;

        return result;
    }

    //Listener
    public interface LibraryRecyclerViewAdapterListener {
        void userHasClickedOnEdition(int position);
    }
}
