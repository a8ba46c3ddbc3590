/*
 * Favorites-list separator row; it passes a null label to FavoriteElement.
 */
package com.e_i.presse.view.kiosk.viewobjects;

public class SeparatorItem extends FavoriteElement {
    public SeparatorItem() {
        super(null);
    }
}
