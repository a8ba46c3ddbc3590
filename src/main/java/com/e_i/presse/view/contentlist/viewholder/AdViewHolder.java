/*
 * Holds a list cell that shows an ad view inside its ad_container, with an option to hide the top
 * separator when the holder is built. Subclasses supply the inflated layout, and bind swaps in
 * whatever ad view the caller passes.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;

public abstract class AdViewHolder extends RecyclerView.ViewHolder {

    private final ViewGroup container;

    public AdViewHolder(View itemView, boolean withSeparator) {
        super(itemView);
        container = itemView.findViewById(R.id.ad_container);
        // The separator can only be hidden here, once, and is never shown again by this class; a
        // missing separator_top view is tolerated.
        if (!withSeparator) {
            View separator = itemView.findViewById(R.id.separator_top);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the container first so a recycled cell never shows two ads; a null ad leaves the cell
     * empty.
     */
    public void bind(View ad) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (ad != null) {
            // An Android View can have only one parent, and addView throws if the ad is still
            // attached to another cell, so it is detached first.
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            container.addView(ad);
        }
    }

}
