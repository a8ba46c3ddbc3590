/*
 * Row for a city that shares its area with the row above. It shows only the city name on a
 * container tinted with the background color.
 */
package com.e_i.presse.view.citylist;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.e_i.presse.R;

class CityCellViewHolder extends CityCellBaseViewHolder {

    private CityCellViewHolder(View view) {
        super(view);

        view.findViewById(R.id.container).setBackgroundColor(
                ContextCompat.getColor(view.getContext(), R.color.background));
    }

    public static CityCellViewHolder newInstance(ViewGroup parent) {
        View view = CityCellBaseViewHolder.inflateView(parent, R.layout.city_menu_item_layout);
        return new CityCellViewHolder(view);
    }

    @Override
    public int getCityTextViewId() {
        // The base constructor reads this id to find the view that holds the city name.
        return R.id.menu_item_textview;
    }

    @Override
    public void setCityText(String text) {
        cityTextView.setText(text);
    }

}
