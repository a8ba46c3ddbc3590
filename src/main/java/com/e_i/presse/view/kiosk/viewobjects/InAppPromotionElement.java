/*
 * Promotion row in the kiosk list, described by two flags and an image URL.
 */
package com.e_i.presse.view.kiosk.viewobjects;

public class InAppPromotionElement extends ElementBase {
    public final boolean isEssential;
    public final boolean isConnected;
    public final String imageUrl;

    public InAppPromotionElement(boolean isEssential, boolean isConnected, String imageUrl) {
        this.isEssential = isEssential;
        this.isConnected = isConnected;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean areContentTheSame(ElementBase item) {
        // Identity always matches between promotions, so this result rests on the flags and the
        // image URL alone.
        return equals(item)
                // do it by hand (do not relie on equals())
                && this.isEssential == ((InAppPromotionElement) item).isEssential
                && this.isConnected == ((InAppPromotionElement) item).isConnected
                && this.imageUrl.equals(((InAppPromotionElement) item).imageUrl);
    }

    @Override
    public boolean equals(Object obj) {
        // Every instance equals every other, so diffing treats any old and new promotion as the
        // same row.
        return obj != null
                && obj.getClass() == this.getClass();
    }
}
