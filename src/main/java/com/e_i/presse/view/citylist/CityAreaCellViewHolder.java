/*
 * Row for the first city of an area. It shows the area name in the base class's text view and the
 * city name in a second text view, and the base bind method fills both.
 */
package com.e_i.presse.view.citylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e_i.presse.R;

class CityAreaCellViewHolder extends CityCellBaseViewHolder {

    protected final TextView cityNameTextView;


    private CityAreaCellViewHolder(View view) {
        super(view);

        cityNameTextView = view.findViewById(R.id.menu_item_city_textview);
    }

    public static CityAreaCellViewHolder newInstance(ViewGroup parent) {
        View view = CityCellBaseViewHolder.inflateView(parent, R.layout.city_menu_area_item_layout);
        return new CityAreaCellViewHolder(view);
    }

    @Override
    public int getCityTextViewId() {
        // The base constructor calls this, so it must return a constant. Here the inherited text
        // view holds the area name, not the city name.
        return R.id.menu_item_area_textview;
    }

    public void setCityName(String name) {
        cityNameTextView.setText(name);
    }

    @Override
    public void setCityText(String text) {
        cityTextView.setText(text);
    }
}
