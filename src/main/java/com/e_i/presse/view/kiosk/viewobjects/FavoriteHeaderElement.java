/*
 * Favorites-list header row that only hands its label to FavoriteElement.
 */
package com.e_i.presse.view.kiosk.viewobjects;

public class FavoriteHeaderElement extends FavoriteElement {
    public FavoriteHeaderElement(String label) {
        super(label);
    }
}
