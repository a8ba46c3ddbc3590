package com.ei.preferences;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.ei.session.EISessionManager;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

/**
 * Base for the app preferences. Instance methods only delegate to the static ReEIPreferences and
 * keep no state here.
 */
public abstract class EIPreferences {
    protected static EIPreferences instance;

    @SuppressLint("CommitPrefEdits")
    public EIPreferences() {
        // Every construction overwrites the shared instance, so getInstance returns the most
        // recently built subclass.
        instance = this;
    }

    /**
     * Throws the checked exception until some subclass has been constructed.
     */
    public static EIPreferences getInstance() throws NullPreferencesException {
        if (instance == null) {
            throw new NullPreferencesException();
        }
        return EIPreferences.instance;
    }

    /**
     * Marks the app as being in background or foreground; the preferences cache is cleared when going to background.
     */
    public static void setInBackground(boolean inBackground) {
        Log.v("Background/Foreground - App in " + (inBackground ? "background" : "foreground"));
        // Only going to background clears the cache. Coming back to foreground leaves it as it is.
        if (inBackground) {
            ReEIPreferences.Companion.clearCache();
        }
        EISessionManager.Companion.setInForeground(!inBackground);
    }

    /**
     * Set that app is in "onPause" state; when leaving it, the app is marked as in foreground unless avoidForeground is set
     */
    public static void setOnPause(boolean pause, boolean avoidForeground) {
        EISessionManager.Companion.setOnPause(pause);
        // Foreground is set only when leaving pause. Entering pause never marks the app as in
        // background; that is left to setInBackground(true).
        if (!avoidForeground && !pause) {
            Log.v("Background/Foreground - App in foreground");
            EISessionManager.Companion.setInForeground(true);
        }
    }

    /**
     * Set that app is in "onPause" state
     */
    public static void setOnPause(boolean pause) {
        setOnPause(pause, false);
    }

    /*
     * Session management
     */

    public static boolean isInForeground() {
        return EISessionManager.Companion.getInForeground();
    }

    public static boolean isOnPause() {
        return EISessionManager.Companion.getOnPause();
    }

    public abstract String getProjectKey();

    /*
     * Instance states management
     */

    public void clearSharedPreferences() {
        ReEIPreferences.clearSharedPreferences();
    }

    public SharedPreferences.Editor getEditor() {
        return ReEIPreferences.getEditor();
    }


    public SharedPreferences getSharedPreferences() {
        return ReEIPreferences.getSharedPreferences();
    }


    /**
     * Retrieves, decrypts and loads the requested keys in the memory cache
     */
    public void loadInCache(String[] destKeysToMigrate) {
        ReEIPreferences.loadInCache(destKeysToMigrate);

    }

    /**
     * Use with caution, will destroy the inherent preference in safe and cache storage
     */
    public boolean removeObject(String destKeyToRemove) {
        return ReEIPreferences.removeObject(destKeyToRemove);
    }

    /**
     * Use with caution, will destroy the inherent preference in safe and cache storage
     *
     * @param destKeyToRemove  Key
     * @param destUserProfiel User profile
     * @return Success
     */
    public boolean removeUserSpecificObject(String destKeyToRemove, String destUserProfiel) {
        return ReEIPreferences.removeUserSpecificObject(destKeyToRemove, destUserProfiel);
    }

    public <T extends Serializable> T retrieveObject(String destKey, TypeToken<T> destType, T destDefaultValue) {
        return ReEIPreferences.retrieveObject(destKey, destType, destDefaultValue);
    }

    public <T extends Serializable> T retrieveUserSpecificObject(String destKey, TypeToken<T> destType, T defaultValue, String destUserProfiel) {
        return ReEIPreferences.retrieveUserSpecificObject(destKey, destType, defaultValue, destUserProfiel);
    }

    public boolean storeObject(String destKey, Object destObject) {
        return ReEIPreferences.storeObject(destKey, destObject);
    }

    public boolean storeUserSpecificObject(String destKey, Object destObject, String destUserProfiel) {
        return ReEIPreferences.storeUserSpecificObject(destKey, destObject, destUserProfiel);
    }

}
