/*
 * Backs the favorite-edition list with a ListAdapter over FavoriteElement items that mixes three
 * row kinds: headers, edition rows and separators. getItemViewType maps each item's class to a
 * view type, onCreateViewHolder builds the matching holder, and onBindViewHolder binds only when
 * holder and item kinds agree. Clicks on edition rows report the holder's current position to a
 * weakly held Listener, which looks that position up in its own copy of the list.
 */
package com.e_i.presse.view.kiosk.favoriteedition;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.view.kiosk.viewobjects.FavoriteEditionElement;
import com.e_i.presse.view.kiosk.viewobjects.FavoriteElement;
import com.e_i.presse.view.kiosk.viewobjects.FavoriteHeaderElement;
import com.e_i.presse.view.kiosk.viewobjects.SeparatorItem;

import java.lang.ref.WeakReference;

class FavoriteEditionAdapter extends ListAdapter<FavoriteElement, RecyclerView.ViewHolder> {

    private static final int EDITION_TYPE = 2;
    private static final int HEADER_TYPE = 1;
    private static final int SEPARATOR_TYPE = 3;

    /**
     * Two items count as the same item whenever their classes match; equals then decides whether a
     * paired row needs rebinding.
     */
    private static final DiffUtil.ItemCallback<FavoriteElement> DIFF_CALLBACK = new DiffUtil.ItemCallback<FavoriteElement>() {
        @Override
        public boolean areContentsTheSame(@NonNull FavoriteElement oldItem, @NonNull FavoriteElement newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull FavoriteElement oldItem, @NonNull FavoriteElement newItem) {
            return oldItem.getClass().equals(newItem.getClass());
        }
    };

    public interface Listener {
        void userHasClickedOnEdition(final int position);
    }

    /**
     * Held weakly so the adapter does not keep the listener reachable; once it is collected,
     * clicks are dropped.
     */
    private WeakReference<Listener> listenerWeakReference;

    public FavoriteEditionAdapter(Listener listener) {
        super(DIFF_CALLBACK);
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public int getItemViewType(int position) {
        FavoriteElement item = getItem(position);
        if (item instanceof FavoriteEditionElement) return EDITION_TYPE;
        else if (item instanceof  FavoriteHeaderElement) return HEADER_TYPE;
        else if (item instanceof SeparatorItem) return SEPARATOR_TYPE;
        // Any other element falls back to the default type 0, which the default branch of
        // onCreateViewHolder turns into an edition holder that onBindViewHolder then leaves
        // unbound.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FavoriteElement favoriteElement = getItem(position);
        if (favoriteElement != null) {
            // Both holder and item types are checked, so a mismatched pair is left as it is rather
            // than cast.
            if (holder instanceof FavoriteEditionHeaderViewHolder && favoriteElement instanceof FavoriteHeaderElement) {
                ((FavoriteEditionHeaderViewHolder) holder).bind(favoriteElement.getTitle());
            } else if (holder instanceof FavoriteEditionViewHolder && favoriteElement instanceof FavoriteEditionElement) {
                FavoriteEditionElement element = (FavoriteEditionElement) favoriteElement;
                ((FavoriteEditionViewHolder) holder).bind(element.getEdition(), element.isFavorite());
                // The click listener is set again on each bind; the position is read at click time
                // so it reflects moves since binding, and it can be -1 (NO_POSITION) while the row
                // is being removed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listenerWeakReference.get() != null)
                            listenerWeakReference.get().userHasClickedOnEdition(holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case SEPARATOR_TYPE: return FavoriteEditionSeparatorViewHolder.newInstance(parent);
            case HEADER_TYPE: return FavoriteEditionHeaderViewHolder.newInstance(parent);
            case EDITION_TYPE:
            default: return FavoriteEditionViewHolder.newInstance(parent);
        }
    }
}
