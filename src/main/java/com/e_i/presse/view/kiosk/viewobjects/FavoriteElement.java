package com.e_i.presse.view.kiosk.viewobjects;

public abstract class FavoriteElement {
    private final String title;

    public FavoriteElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
