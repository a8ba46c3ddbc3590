/*
 * Second-level menu row: it binds the title and icon exactly as its parent class does but inflates
 * the sub-item layout, and its private constructor leaves newInstance as the only way to create
 * one.
 */
package com.e_i.presse.view.profile;

import android.view.View;
import android.view.ViewGroup;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;

public class CustomerAreaSubMenuViewHolder extends CustomerAreaMenuItemViewHolder {
    private  CustomerAreaSubMenuViewHolder(View itemView) {
        super(itemView);
    }

    public static CustomerAreaSubMenuViewHolder newInstance(ViewGroup parent) {
        return new CustomerAreaSubMenuViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.customer_area_sub_item_layout));
    }
}
