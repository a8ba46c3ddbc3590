/*
 * Favorites-list row wrapping an Edition and its favorite flag; the edition's label goes to
 * FavoriteElement's constructor, so a null edition fails immediately.
 */
package com.e_i.presse.view.kiosk.viewobjects;

import com.e_i.presse.businessmodel.newspaper.Edition;

public class FavoriteEditionElement extends FavoriteElement {
    private Edition edition;
    private boolean isFavorite;

    public FavoriteEditionElement(Edition edition, boolean isFavorite) {
        super(edition.getLabel());
        this.edition = edition;
        this.isFavorite = isFavorite;
    }

    public Edition getEdition() {
        return edition;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
