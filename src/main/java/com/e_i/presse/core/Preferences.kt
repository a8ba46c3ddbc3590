/*
 * Adapts a SharedPreferences instance to EIPreferences. During construction, an anonymous
 * ReEIPreferences is built whose getters return this instance's projectKey and preferences on each
 * read.
 */
package com.e_i.presse.core

import android.content.SharedPreferences
import com.ei.preferences.EIPreferences
import com.ei.preferences.ReEIPreferences

abstract class Preferences(
    private val preferences: SharedPreferences
) : EIPreferences(){

    init {
        object : ReEIPreferences() {
            override val projectKey: String get() {
                return this@Preferences.projectKey;
            }

            override val sharedPreferencesInternal: SharedPreferences get() {
                return this@Preferences.preferences;
            }
        };
    }
}
