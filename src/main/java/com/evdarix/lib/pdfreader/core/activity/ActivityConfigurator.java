package com.evdarix.lib.pdfreader.core.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.R;

/**
 * Prepares the reader activity before its creation (before super.onCreate): a full screen AppCompat
 * theme without action bar on a black background.
 */
public final class ActivityConfigurator {

    private ActivityConfigurator() {
    }

    public static void configure(@NonNull Activity activity) {
        activity.setTheme(R.style.pdf_reader_theme);
    }
}
