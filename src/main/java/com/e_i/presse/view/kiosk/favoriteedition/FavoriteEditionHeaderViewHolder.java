/*
 * Holder for header rows: it inflates the same item layout as edition rows and passes its title to
 * the shared base bind with the header flag set, which restyles and upper-cases it.
 */
package com.e_i.presse.view.kiosk.favoriteedition;

import android.view.View;
import android.view.ViewGroup;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;

class FavoriteEditionHeaderViewHolder extends FavoriteEditionViewHolderBase {

        private FavoriteEditionHeaderViewHolder(View itemView) {
            super(itemView);
        }

        public static FavoriteEditionHeaderViewHolder newInstance(ViewGroup parent) {
            return new FavoriteEditionHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.favorite_edition_selection_item_layout));
        }

        public void bind(String title) {
            super.bind(title, true);
        }
}
