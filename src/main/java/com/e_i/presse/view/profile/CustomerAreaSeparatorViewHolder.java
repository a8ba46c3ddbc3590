/*
 * Inflates the separator row that the adapter places after each parent menu and its children; a
 * separator carries no data, so bind leaves the inflated view unchanged.
 */
package com.e_i.presse.view.profile;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;

class CustomerAreaSeparatorViewHolder extends RecyclerView.ViewHolder {

    private  CustomerAreaSeparatorViewHolder(View itemView) {
        super(itemView);
    }

    public static CustomerAreaSeparatorViewHolder newInstance(ViewGroup parent) {
        return new CustomerAreaSeparatorViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.customer_area_separator_item));
    }

    public void bind(){

    }
}
