package com.e_i.presse.view.utils;

/**
 * Utils class for application template information.
 */
public class TemplateUtils {

    /**
     * The trailing space keeps the result as two tokens, e.g. "tablet zoom3". Phones get only
     * "zoom3".
     */
    private static final String DEVICE_TABLET = "tablet ";
    private static final String FIRST_ZOOM_LEVEL = "zoom1";
    private static final String SECOND_ZOOM_LEVEL = "zoom2";
    private static final String THIRD_ZOOM_LEVEL = "zoom3";
    private static final String FOURTH_ZOOM_LEVEL = "zoom4";
    private static final String FIFTH_ZOOM_LEVEL = "zoom5";


    //region PUBLIC METHODS

    /**
     * Retrieve the right font size indicator in string according to the given zoom level.
     * @param zoomLevel the zoom level.
     * @return Return the font size indicator.
     */
    public static String convertZoomLevelToString(Float zoomLevel) {
        // Thresholds are inclusive and checked from the highest. Example: 1.2 gives zoom2, 1.5
        // gives zoom4, and anything below 1.15, including 0, gives zoom1.
        String zoom = FIRST_ZOOM_LEVEL;

        // zoomLevel is unboxed here, so a null Float throws NullPointerException.
        if (zoomLevel != 0.0f) {
            if(zoomLevel >= 1.6f) {
                zoom = FIFTH_ZOOM_LEVEL;
            } else if (zoomLevel >= 1.45f) {
                zoom = FOURTH_ZOOM_LEVEL;
            } else if (zoomLevel >= 1.3f) {
                zoom = THIRD_ZOOM_LEVEL;
            } else if(zoomLevel >= 1.15f) {
                zoom = SECOND_ZOOM_LEVEL;
            }
        }
 
        return zoom;
    }

    /**
     * Retrieve the complete font size indicator according to the given zoom level and type of device.
     * @param isTablet Indicate if it's a phone or a table.
     * @param zoomLevel the zoom level.
     * @return Return the complete font size indicator..
     */
    public static String getDeviceAndZoomLevel(final boolean isTablet, final float zoomLevel) {
        return (isTablet ? DEVICE_TABLET : "") + convertZoomLevelToString(zoomLevel);
    }

    //endregion
}
