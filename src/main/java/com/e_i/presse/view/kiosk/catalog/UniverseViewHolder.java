/*
 * Shows one universe row: a title, an optional modify button, and a horizontal RecyclerView of
 * editions fed by a UniverseEditionsAdapter. The holder listens to that nested adapter. It adds
 * its own adapter position to each sub-item index before forwarding to its Listener, so the
 * catalog adapter receives both indexes. bind replaces the nested list and styles the row as
 * favorite or not.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.kiosk.viewobjects.UniverseElement;
import com.e_i.presse.view.utils.SmartItemDecoration;

import java.lang.ref.WeakReference;

class UniverseViewHolder extends RecyclerView.ViewHolder implements UniverseEditionsAdapter.Listener {
    private CustomTextView universeNameTextview;
    private CustomTextView modifyButton;
    private RecyclerView editionListRecyclerView;

    /**
     * Callbacks receive the row position first and the index inside the nested list second.
     */
    public interface Listener {
        void userHasClickedOnDownloadButton(int index, int second);
        void userHasClickedOnUpdateButton(int index, int second);
        void userHasClickedOnCancelButton(int index, int second);
        void userHasClickedOnModifyButton();
    }

    private UniverseEditionsAdapter adapter;
    private WeakReference<Listener> listenerWeakReference;

    private UniverseViewHolder(View itemView, Listener listener) {
        super(itemView);

        listenerWeakReference = new WeakReference<>(listener);

        universeNameTextview = itemView.findViewById(R.id.edition_list_title_textview);
        modifyButton = itemView.findViewById(R.id.modify_button);
        editionListRecyclerView = itemView.findViewById(R.id.edition_list_recyclerview);

        // Horizontal, non-reversed layout for the nested editions.
        editionListRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));

        // Created once per holder and reused across binds; only its elements change.
        adapter = new UniverseEditionsAdapter(this);

        editionListRecyclerView.setAdapter(adapter);
        // The same margin dimension is given for all three spacing values of the decoration.
        editionListRecyclerView.addItemDecoration(new SmartItemDecoration(itemView.getResources().getDimensionPixelOffset(R.dimen.content_list_horizontal_margin), itemView.getResources().getDimensionPixelOffset(R.dimen.content_list_horizontal_margin), itemView.getResources().getDimensionPixelOffset(R.dimen.content_list_horizontal_margin)));

        // The click listener is set only when the layout provides a modify button.
        if (modifyButton != null) {
            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerWeakReference.get() != null) {
                        listenerWeakReference.get().userHasClickedOnModifyButton();
                    }
                }
            });
        }
    }

    /**
     * Null input leaves the row unchanged. Favorite rows show the modify button on a discreet
     * background, and other rows hide it on a transparent one, so a recycled row is reset either
     * way.
     */
    public void bind(UniverseElement horizontalList) {
        if (horizontalList != null) {
            adapter.setElements(horizontalList.getDatedEditionList());
            universeNameTextview.setText(horizontalList.getTitle());

            modifyButton.setVisibility(horizontalList.isFavorite() ? View.VISIBLE : View.GONE);
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), horizontalList.isFavorite() ? R.color.background_discreet : R.color.transparent));
        }
    }

    /**
     *
     * UniverseEditionsAdapter.Listener implementation
     *
     */

    @Override
    public void userHasClickedOnCancelButton(int positionOfSubItem) {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            // getAdapterPosition gives this row's current position in the catalog, which is sent
            // together with the sub-item index.
            listenerWeakReference.get().userHasClickedOnCancelButton(getAdapterPosition(), positionOfSubItem);
        }
    }

    @Override
    public void userHasClickedOnDownloadButton(int positionOfSubItem) {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnDownloadButton(getAdapterPosition(), positionOfSubItem);
        }
    }

    @Override
    public void userHasClickedOnUpdateButton(int positionOfSubItem) {
        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnUpdateButton(getAdapterPosition(), positionOfSubItem);
        }
    }

    public static UniverseViewHolder newInstance(ViewGroup parent, Listener listener) {
        // Inflates the edition list layout and wires the given listener into the new holder.
        return new UniverseViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.kiosk_edition_list_layout), listener);
    }
}
