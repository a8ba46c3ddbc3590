package com.e_i.presse.view.onboarding.frontpages;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

import java.lang.ref.WeakReference;

/**
 * Results of the city search of the front page selection.
 */
class FrontPageCitySearchAdapter extends PagedListAdapter<City, FrontPageCitySearchAdapter.CityViewHolder> {

    private static final DiffUtil.ItemCallback<City> DIFF_CALLBACK = new DiffUtil.ItemCallback<City>() {
        @Override
        public boolean areItemsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull City oldItem, @NonNull City newItem) {
            return oldItem.equals(newItem) && oldItem.postalListCodes.equals(newItem.postalListCodes);
        }
    };

    private final WeakReference<FrontPageCitySearchAdapterListener> listener;

    public FrontPageCitySearchAdapter(FrontPageCitySearchAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.listener = new WeakReference<>(listener);
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CityViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.subtown_list_item));
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView nameTextView;

        CityViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.title_textview);
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener.get() != null) {
                    listener.get().userHasClickedOnElement(position);
                }
            });
        }

        void bind(City city) {
            if (city == null) {
                nameTextView.setText(null);
            } else if (city.postalListCodes != null && !city.postalListCodes.isEmpty()) {
                nameTextView.setText(city.name + " (" + city.postalListCodes.get(0) + ")");
            } else {
                nameTextView.setText(city.name);
            }
        }
    }
}
