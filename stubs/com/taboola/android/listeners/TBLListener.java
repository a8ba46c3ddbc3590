// Stand-in for Taboola's com.taboola.android.listeners.TBLListener (the Taboola SDK is not served here).
package com.taboola.android.listeners;

/** Told about the items of a Taboola unit. */
public abstract class TBLListener {

    /** A click on an item; return true to let the SDK open the url itself. */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }

    /** The unit's request ended without anything to show. */
    public void onAdReceiveFail(String error) {
    }
}
