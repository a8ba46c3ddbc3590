/*
 * Static helpers for display metrics, orientation and the phone or tablet check. Window metrics
 * come from the current reader's activity and are kept in a shared cache. That cache is the
 * fallback while no reader or activity exists. System-wide metrics and the device class need no
 * activity.
 */
package com.evdarix.lib.pdfreader.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.util.DeviceUtils2;

public final class DisplayUtils
{
    @NonNull
    private static DisplayMetrics cachedMetrics = new DisplayMetrics();

    @NonNull
    public static DisplayMetrics getDisplayMetrics()
    {
        PdfReader reader = PdfReader.getCurrentReader();
        // Before any successful read, the fallback is a fresh DisplayMetrics with zero fields.
        // After that, it is the last metrics read, and every caller gets the same object.
        if (reader == null) return cachedMetrics;

        Activity activity = reader.getActivity();
        if (activity == null) return cachedMetrics;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return cachedMetrics = metrics;
    }

    public static boolean isPhone(@NonNull Context context)
    {
        // Phone is the negation of the tablet check, so a device is always exactly one of the two.
        return !DeviceUtils2.isTablet(context);
    }

    public static boolean isTablet(@NonNull Context context)
    {
        return DeviceUtils2.isTablet(context);
    }

    /**
     * Metrics of the whole display, available without a reader activity (e.g. in static initializers).
     */
    @NonNull
    public static DisplayMetrics getMetrics()
    {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static boolean isLandscape(@NonNull Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
