/*
 * Drives the horizontal list of editions inside one universe row. It keeps its own list, replaced
 * as a whole by setElements, and creates an EditionViewHolder for each item with itself as
 * listener. Button clicks from those holders carry only the index inside this list. They are
 * passed unchanged to the universe row's Listener, which adds its row position.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class UniverseEditionsAdapter extends RecyclerView.Adapter<EditionViewHolder> implements EditionViewHolder.EditionViewHolderListener {
    /**
     * Weak reference to the owning row; clicks are dropped once it is gone.
     */
    private WeakReference<Listener> listenerWeakReference;
    /**
     * The adapter's own list, filled with addAll, so later changes to the list given to
     * setElements do not reach it until setElements is called again.
     */
    private List<EditionElement> editionElementList = new ArrayList<>();

    public interface Listener {
        void userHasClickedOnDownloadButton(int position);
        void userHasClickedOnCancelButton(int position);
        void userHasClickedOnUpdateButton(int position);
    }

    public UniverseEditionsAdapter(Listener listener) {
        listenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * Clears and refills the list, then redraws every item with notifyDataSetChanged, since no
     * per-item diff is computed. An empty list leaves the adapter empty. elementList must not be
     * null, because size() is called on it.
     */
    public void setElements(List<EditionElement> elementList) {
        editionElementList.clear();
        if (elementList.size() > 0) {
            editionElementList.addAll(elementList);
        }
        notifyDataSetChanged();
    }

    /**
     *
     * EditionViewHolder.EditionViewHolderListener implementation
     *
     */

    @Override
    public void userHasClickedOnCancelButton(int positionOfSubItem) {
        // Passes the sub-item index through unchanged; the row's position is added by the
        // listener.
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnCancelButton(positionOfSubItem);
        }
    }

    @Override
    public void userHasClickedOnDownloadButton(int positionOfSubItem) {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnDownloadButton(positionOfSubItem);
        }
    }

    @Override
    public void userHasClickedOnUpdateButton(int positionOfSubItem) {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnUpdateButton(positionOfSubItem);
        }
    }

    /**
     *
     * RecyclerView.Adapter
     *
     */

    @Override
    public void onBindViewHolder(@NonNull EditionViewHolder holder, int position) {
        // A position outside the list or a null element leaves the holder showing whatever it was
        // bound to before.
        if(editionElementList != null && editionElementList.size() > 0 && position >= 0 && position < editionElementList.size()) {
            EditionElement editionElement = editionElementList.get(position);

            if(editionElement != null) {
                holder.bind(editionElement);
            }
        }
    }

    @NonNull
    @Override
    public EditionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every item uses the same holder type, so viewType is not consulted.
        return EditionViewHolder.newInstance(parent, this);
    }

    @Override
    public int getItemCount() {
        return editionElementList.size();
    }
}
