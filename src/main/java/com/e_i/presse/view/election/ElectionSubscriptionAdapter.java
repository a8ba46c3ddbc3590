/*
 * ListAdapter for the subscribed-city list. It acts as each row's listener and relays delete
 * clicks with the row position to an outer Listener. That listener is held in a WeakReference, so
 * the adapter does not keep it alive, and a click arriving after it has been collected is dropped.
 */
package com.e_i.presse.view.election;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.e_i.presse.businessmodel.ElectionSubscription;

import java.lang.ref.WeakReference;

class ElectionSubscriptionAdapter extends ListAdapter<ElectionSubscription, ElectionSubscriptionViewHolder> implements ElectionSubscriptionViewHolder.Listener {

    public interface Listener{
        void userHasClickedOnDeleteCitySelected(int position);
    }

    /**
     * Rows match when the subscriptions are equal. Contents match when name and election key are
     * equal, so a change to any other field does not rebind the row.
     */
    private static final DiffUtil.ItemCallback<ElectionSubscription> DIFF_CALLBACK = new DiffUtil.ItemCallback<ElectionSubscription>() {
        @Override
        public boolean areItemsTheSame(ElectionSubscription oldItem, @NonNull ElectionSubscription newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ElectionSubscription oldItem, @NonNull ElectionSubscription newItem) {
            return oldItem.getName().equals(newItem.getName()) && oldItem.getElectionKey().equals(newItem.getElectionKey());
        }
    };
    private WeakReference<Listener> listenerWeakReference;

    public ElectionSubscriptionAdapter(Listener listener) {
        super(DIFF_CALLBACK);
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public void userHasClickedOnUnsubscribeCity(int position) {
        // The position is the one the view holder read at click time and is forwarded unchanged.
        if(listenerWeakReference.get() != null){
            listenerWeakReference.get().userHasClickedOnDeleteCitySelected(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ElectionSubscriptionViewHolder holder, int position) {
        ElectionSubscription electionSubscription = getItem(position);

        if(electionSubscription != null){
            holder.bind(electionSubscription);
        }
    }

    @NonNull
    @Override
    public ElectionSubscriptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ElectionSubscriptionViewHolder.newInstance(parent, this);
    }
}
