/*
 * ListAdapter for town search results. Each result is bound to an ElectionTownSearchViewHolder. A
 * click listener is attached only when the town is not already selected, and it forwards the town
 * to a weakly held Listener.
 */
package com.e_i.presse.view.election;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.ElectionTown;

import java.lang.ref.WeakReference;

class ElectionTownSearchAdapter extends ListAdapter<SearchedTown, RecyclerView.ViewHolder> {

    public interface Listener{
        void userHasClickedOnCity(ElectionTown town);
    }

    private static final DiffUtil.ItemCallback<SearchedTown> DIFF_CALLBACK = new DiffUtil.ItemCallback<SearchedTown>() {
        @Override
        public boolean areItemsTheSame(SearchedTown oldItem, SearchedTown newItem) {
            // Items are treated as the same when their towns have the same runtime type.
            return oldItem.getTown().getClass().equals(newItem.getTown().getClass());
        }

        @Override
        public boolean areContentsTheSame(SearchedTown oldItem, SearchedTown newItem) {
            // Contents differ when the town, the input or the bold text changes. For example, the
            // same town returned for a new query string is rebound.
            return oldItem.getTown().equals(newItem.getTown()) &&
                    oldItem.getInput().equals(newItem.getInput()) &&
                    oldItem.getBoldText().equals(newItem.getBoldText());
        }
    };

    private WeakReference<Listener> listenerWeakReference;

    public ElectionTownSearchAdapter(Listener listener) {
        super(DIFF_CALLBACK);
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchedTown town = getItem(position);

        if(town != null){
            // onCreateViewHolder only creates this holder type, so this check never skips a row in
            // practice.
            if(holder instanceof ElectionTownSearchViewHolder){
                ((ElectionTownSearchViewHolder) holder).bind(town);
                // Rows are recycled, so already-selected towns get a null listener explicitly.
                // Otherwise a reused row would keep the click listener of a previous item.
                if(!town.isAlreadySelected()){
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!(listenerWeakReference.get() != null)){
                                return;
                            }
                            // Uses the town captured at bind time, not a lookup by position at
                            // click time.
                            listenerWeakReference.get().userHasClickedOnCity(town.getTown());
                        }
                    });
                }
                else{
                    holder.itemView.setOnClickListener(null);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ElectionTownSearchViewHolder.newInstance(parent);
    }
}
