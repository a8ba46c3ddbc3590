/*
 * Row holder for a subscribed city: it shows the name next to a delete icon tinted with the main
 * color. A tap on the icon reports the row's current adapter position to a weakly held listener,
 * which is the adapter in this package.
 */
package com.e_i.presse.view.election;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

import java.lang.ref.WeakReference;

class ElectionSubscriptionViewHolder extends RecyclerView.ViewHolder {

    public interface Listener{
        void userHasClickedOnUnsubscribeCity(int position);
    }

    private CustomTextView cityTextView;
    private ImageView deleteImageView;
    private WeakReference<ElectionSubscriptionViewHolder.Listener> listenerWeakReference;

    private ElectionSubscriptionViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listenerWeakReference = new WeakReference<>(listener);
        this.cityTextView = itemView.findViewById(R.id.city_name_textview);
        this.deleteImageView = itemView.findViewById(R.id.delete_city_imageview);

        // The tint is applied once when the holder is created, not on each bind.
        ImageViewCompat.setImageTintList(deleteImageView, ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.main)));
    }

    public void bind(ElectionSubscription electionSubscription) {
        if(electionSubscription != null){
            this.cityTextView.setText(electionSubscription.getName());
            // The click listener is replaced on every bind. A null subscription leaves the
            // previous text and listener in place.
            this.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listenerWeakReference.get() != null){
                        // getAdapterPosition is read at click time, so it reflects moves since the
                        // bind. It can be RecyclerView.NO_POSITION (-1) while the row is being
                        // removed, and that value is passed on unchecked.
                        listenerWeakReference.get().userHasClickedOnUnsubscribeCity(getAdapterPosition());
                    }
                }
            });
        }
    }

    public static ElectionSubscriptionViewHolder newInstance(ViewGroup viewGroup, ElectionSubscriptionViewHolder.Listener listener) {
        return new ElectionSubscriptionViewHolder(ViewUtils.INSTANCE.inflateView(viewGroup, R.layout.city_selection_item_layout), listener);
    }
}
