/*
 * Ad cell built from the standard content-list ad layout. The two factories differ only in whether
 * the top separator is kept or hidden.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;

public class DfpAdViewHolder extends AdViewHolder {

    private DfpAdViewHolder(View itemView, boolean withTopSeparator) {
        super(itemView, withTopSeparator);
    }

    public static DfpAdViewHolder newInstance(ViewGroup parent) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_ad_layout);
        return new DfpAdViewHolder(view, true);
    }

    /**
     * For placements where a separator above the ad is unwanted.
     */
    public static DfpAdViewHolder newInstanceNoSeparator(ViewGroup parent) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_ad_layout);
        return new DfpAdViewHolder(view, false);
    }
}
