/*
 * Holder for the separator row between edition groups; it only inflates the separator layout and
 * has no bind step, so the adapter never binds data to it.
 */
package com.e_i.presse.view.kiosk.favoriteedition;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;

class FavoriteEditionSeparatorViewHolder extends RecyclerView.ViewHolder {

    private FavoriteEditionSeparatorViewHolder(View itemView) {
        super(itemView);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new FavoriteEditionSeparatorViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.favorite_edition_selection_separator_item));
    }
}
