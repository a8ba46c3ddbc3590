package com.e_i.presse.core

import android.content.SharedPreferences
import com.ei.preferences.EIPreferences
import com.ei.preferences.ReEIPreferences

abstract class Preferences(
    private val preferences: SharedPreferences
) : EIPreferences(){

    init {
        object : ReEIPreferences() {
            override fun getProjectKey(): String {
                return this@Preferences.projectKey;
            }

            override fun getSharedPreferencesInternal(): SharedPreferences {
                return this@Preferences.preferences;
            }
        };
    }
}
