/*
 * Paged adapter that picks a row type for each position by comparing a city's area with the
 * previous city's area. An area header row opens each run of cities from the same area, and row
 * clicks are forwarded by adapter position to a weakly held listener.
 */
package com.e_i.presse.view.citylist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.businessmodel.location.City;

import java.lang.ref.WeakReference;

class CityMenuAdapter extends PagedListAdapter<City, CityCellBaseViewHolder> {

    private static final DiffUtil.ItemCallback<City> DIFF_CALLBACK = new DiffUtil.ItemCallback<City>() {
        @Override
        public boolean areItemsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            // This always returns false, so DiffUtil rebinds every matched item each time a new
            // list arrives.
            return false;
        }
    };

    /**
     * The listener is held weakly, so once it has been collected, clicks are dropped.
     */
    private final WeakReference<CityMenuAdapterListener> listenerReference;
    private static final int CITY_AREA = 0;
    private static final int CITY = 1;

    public CityMenuAdapter(CityMenuAdapterListener listener) {
        super(DIFF_CALLBACK);
        listenerReference = new WeakReference<>(listener);
    }

    @Override
    public int getItemViewType(int position) {

        // For example, areas [A, A, B] give the types CITY_AREA, CITY, CITY_AREA, so the first row
        // always opens an area.
        if (position == 0) return CITY_AREA;
        City previous = getItem(position - 1);

        City current = getItem(position);

        if (previous != null) {
            return (current != null && current.area.name.equals(previous.area.name)) ? CITY : CITY_AREA;
        } else {
            // A null previous item is a paged placeholder that has not loaded yet, and it yields
            // the type -1.
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(final CityCellBaseViewHolder holder, final int position) {
        holder.onBindViewHolder(getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerReference.get() != null) {
                    // The position is read at click time, because the position captured when the
                    // row was bound goes stale once rows shift.
                    listenerReference.get().userHasClickedOnElement(holder.getAdapterPosition());
                }
            }
        });

    }

    @NonNull
    @Override
    public CityCellBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CityCellBaseViewHolder viewHolder = null;

        switch (viewType) {
            case CITY_AREA:
                viewHolder = CityAreaCellViewHolder.newInstance(parent);
                break;
            case CITY:
                viewHolder = CityCellViewHolder.newInstance(parent);
                break;
        }

        return viewHolder;
    }
}
