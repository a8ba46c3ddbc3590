/*
 * Looks up the installed package of the given context and returns its version code or version
 * name, or null when the package manager reports no such package.
 */
package com.ei.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

    public static Integer getVersionCode(Context context) {
        try {
            // The package name is taken from a component built from the context and its own class.
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing
        }
        // Reached only after NameNotFoundException, so callers must expect null.
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing
        }
        return null;
    }
}
