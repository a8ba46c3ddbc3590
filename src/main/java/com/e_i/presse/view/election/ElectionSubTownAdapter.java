/*
 * Feeds sub-town items into a RecyclerView. ListAdapter compares each submitted list with the
 * previous one through DIFF_CALLBACK. Each bound row either forwards taps to the Listener or, when
 * its item is selected, takes no clicks. The listener is held weakly.
 */
package com.e_i.presse.view.election;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.lang.ref.WeakReference;

class ElectionSubTownAdapter extends ListAdapter<ElectionSubTownFragmentViewModel.SubTownItem, ElectionSubTownViewHolder> {

    public interface Listener {
        void userHasClickedOnTownship(ElectionSubTownFragmentViewModel.SubTownItem township);
    }

    /**
     * Rows match when their items have the same class, and a matched row is rebound when equals
     * reports a change.
     */
    private static final DiffUtil.ItemCallback<ElectionSubTownFragmentViewModel.SubTownItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ElectionSubTownFragmentViewModel.SubTownItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ElectionSubTownFragmentViewModel.SubTownItem township, @NonNull ElectionSubTownFragmentViewModel.SubTownItem newTownship) {
            return township.getClass().equals(newTownship.getClass());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ElectionSubTownFragmentViewModel.SubTownItem township, @NonNull ElectionSubTownFragmentViewModel.SubTownItem newTownship) {
            return township.equals(newTownship);
        }
    };

    /**
     * Weak reference so the adapter does not keep its listener alive; taps are ignored once the
     * listener has been collected.
     */
    private WeakReference<Listener> listenerWeakReference;

    public ElectionSubTownAdapter(Listener listener) {
        super(DIFF_CALLBACK);
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ElectionSubTownViewHolder viewSubTownHolder, int position) {
        final ElectionSubTownFragmentViewModel.SubTownItem township = getItem(position);

        if (township != null) {
            viewSubTownHolder.bind(township);
            // Only unselected rows are clickable. Selected rows clear the click listener because
            // view holders are reused, and a reused holder would otherwise keep the listener of
            // the row it showed before.
            if ( ! township.isSelected) {
                viewSubTownHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                            listenerWeakReference.get().userHasClickedOnTownship(township);
                        }
                    }
                });
            } else {
                viewSubTownHolder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    @NonNull
    public ElectionSubTownViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ElectionSubTownViewHolder.newInstance(parent);
    }
}
