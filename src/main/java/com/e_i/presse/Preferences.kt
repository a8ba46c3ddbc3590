package com.e_i.presse

import android.content.SharedPreferences

/**
 * The application's preferences, stored in the "PREFERENCES" shared preferences.
 */
class Preferences(preferences: SharedPreferences) : com.e_i.presse.core.Preferences(preferences) {
    override fun getProjectKey(): String {
        return BuildConfig.APPLICATION_ID
    }
}
