/*
 * Extends the shared native content adapter with the rows specific to a live page.
 * getSpecificViewType maps place-and-time, score and instant items to private view type codes.
 * getSpecificViewHolder turns those codes, plus the codes 0 and 6, into the matching live view
 * holders, and anything else falls back to NativeDefaultViewHolder.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;

/**
 * Adapter to manage the Live list.
 */
class LiveAdapter extends NativeAdapter {

    /**
     * Codes for the live-only rows. Each must differ from every other code handled in
     * getSpecificViewHolder, since that switch dispatches on the raw value.
     */
    private static final int SCORE_TYPE = 10;
    private static final int INSTANT_TYPE = 11;
    private static final int PLACE_TIME_TYPE = 12;

    public LiveAdapter(Listener listener, DfpAdLoaderHelper adLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, Provider provider) {
        super(listener, adLoaderHelper, taboolaLoaderHelper, provider);
    }

    /**
     * Used to give view type linked to Live item.
     * @param nativeItem Content item
     * @param position Item position
     * @return View type
     */
    @Override
    public int getSpecificViewType(NativeContentDetailFragmentViewModel.NativeItem nativeItem, int position) {
        if (nativeItem instanceof LiveDetailFragmentViewModel.PlaceAndTimeItem) {
            return PLACE_TIME_TYPE;
        } else if (nativeItem instanceof LiveDetailFragmentViewModel.ScoreItem) {
            return SCORE_TYPE;
        } else if (nativeItem instanceof LiveDetailFragmentViewModel.InstantItem) {
            return INSTANT_TYPE;
        } else {
            // -1 marks an item that is not one of the three live-specific item classes.
            return -1;
        }
    }

    /**
     * Return the right view holder
     * @param parent Parent viewgroup
     * @param viewType View type
     * @return View holder
     */
    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // The header holder receives the adapter itself.
                return LiveHeaderViewHolder.newInstance(parent, this);
            case PLACE_TIME_TYPE:
                return LivePlaceAndTimeViewHolder.newInstance(parent);
            case SCORE_TYPE:
                return LiveScoreViewHolder.newInstance(parent);
            case INSTANT_TYPE:
                return InstantViewHolder.newInstance(parent);
            case 6:
                return LiveMetadataViewHolder.newInstance(parent);
            default:
                // Unknown codes, including -1, get the default holder instead of failing.
                return NativeDefaultViewHolder.newInstance(parent);
        }
    }
}
