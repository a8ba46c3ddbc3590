// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (play-services-ads is not served here).
package com.google.android.gms.ads;

public final class AdSize {

    /** A size that adapts its height to the ad's content. */
    public static final AdSize FLUID = new AdSize(-3, -4, true);

    private final int width;
    private final int height;
    private final boolean fluid;

    public AdSize(int width, int height) {
        this(width, height, false);
    }

    private AdSize(int width, int height, boolean fluid) {
        this.width = width;
        this.height = height;
        this.fluid = fluid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFluid() {
        return fluid;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdSize)) {
            return false;
        }
        AdSize size = (AdSize) other;
        return size.width == width && size.height == height && size.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return (fluid ? 31 : 0) + width * 17 + height;
    }

    @Override
    public String toString() {
        return fluid ? "fluid" : width + "x" + height;
    }
}
