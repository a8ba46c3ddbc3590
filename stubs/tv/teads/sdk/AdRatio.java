// Stand-in for Teads' tv.teads.sdk.AdRatio (the Teads SDK is not served here).
package tv.teads.sdk;

/** The width-to-height ratio of a Teads creative. */
public final class AdRatio {

    private final float widthToHeight;

    public AdRatio(float widthToHeight) {
        this.widthToHeight = widthToHeight;
    }

    /** The height the creative takes for the given width. */
    public int calculateHeight(int width) {
        return widthToHeight > 0 ? Math.round(width / widthToHeight) : 0;
    }
}
