// Stand-in for Chartbeat's com.chartbeat.androidsdk.Tracker (the Chartbeat SDK is not served here).
package com.chartbeat.androidsdk;

import android.content.Context;
import android.util.Log;

import java.util.Collection;

/**
 * Chartbeat's screen tracker. The stand-in accepts every call and sends nothing;
 * with DEBUG_MODE on, it logs what it is told.
 */
public final class Tracker {

    private static final String TAG = "ChartbeatTracker";

    public static boolean DEBUG_MODE = false;

    private Tracker() {
    }

    private static void debug(String message) {
        if (DEBUG_MODE) {
            Log.d(TAG, message);
        }
    }

    public static void setupTracker(String accountId, String domain, Context context) {
        debug("setupTracker " + accountId + " " + domain);
    }

    public static void pauseTracker() {
        debug("pauseTracker");
    }

    public static void userInteracted() {
        debug("userInteracted");
    }

    public static void setUserLoggedIn() {
        debug("setUserLoggedIn");
    }

    public static void setUserPaid() {
        debug("setUserPaid");
    }

    public static void setUserAnonymous() {
        debug("setUserAnonymous");
    }

    public static void userLeftView(String viewId) {
        debug("userLeftView " + viewId);
    }

    public static void trackView(Context context, String viewId, String viewTitle) {
        debug("trackView " + viewId + " " + viewTitle);
    }

    public static void setSections(Collection<String> sections) {
        debug("setSections " + sections);
    }
}
