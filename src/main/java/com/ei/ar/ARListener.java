/*
 * Callbacks the AR view sends to its host: button presses, location becoming accurate again, and
 * POI clicks.
 */
package com.ei.ar;

import com.ei.location.bo.POI;

public interface ARListener {

    public void arButtonClicked(ARButtonType type);

    public void onARLocalised();

    public void poiWasClicked(POI poi);

    public static enum ARButtonType {
        BACK, LOCK, UNLOCK, SETTINGS, NONE;
    }
}
