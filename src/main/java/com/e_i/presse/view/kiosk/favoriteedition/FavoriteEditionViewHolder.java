/*
 * Holder for one edition row: it looks up the image view once when built, and bind shows the
 * edition label in the non-header style, with the image visible only for the edition flagged as
 * favorite. It inflates the same item layout the header holder uses.
 */
package com.e_i.presse.view.kiosk.favoriteedition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.core.utils.ViewUtils;

public class FavoriteEditionViewHolder extends FavoriteEditionViewHolderBase {

    private ImageView favoriteEditionImageview;

    private FavoriteEditionViewHolder(View itemView) {
        super(itemView);
        this.favoriteEditionImageview = itemView.findViewById(R.id.imageview);
    }

    public void bind(Edition edition, boolean isFavorite) {
        super.bind(edition.getLabel(), false);
        favoriteEditionImageview.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
    }

    public static FavoriteEditionViewHolder newInstance(ViewGroup parent) {
        return new FavoriteEditionViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.favorite_edition_selection_item_layout));
    }

}
