/*
 * Common holder for city list rows. Each subclass supplies its text view id and how text is set,
 * and one shared bind method decides what each subclass shows.
 */
package com.e_i.presse.view.citylist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.location.City;

public abstract class CityCellBaseViewHolder extends RecyclerView.ViewHolder {

    protected final TextView cityTextView;

    public CityCellBaseViewHolder(View view) {
        super(view);

        // This runs before the subclass constructor body, so getCityTextViewId must not read
        // subclass fields.
        cityTextView = view.findViewById(getCityTextViewId());
    }

    public void onBindViewHolder(City city) {
        // Area rows get the area name plus the city name; plain rows get only the city name.
        if (this instanceof CityAreaCellViewHolder) {
            setCityText(city.area.name);
            ((CityAreaCellViewHolder)this).setCityName(city.name);
        } else {
            setCityText(city.name);
        }
    }

    public abstract int getCityTextViewId();

    public abstract void setCityText(String text);

    public static View inflateView(ViewGroup parent, int layoutId) {
        // Passing false lets the RecyclerView attach the row itself, while the parent still
        // supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
