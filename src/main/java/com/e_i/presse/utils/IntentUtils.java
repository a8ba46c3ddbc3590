/*
 * Reports whether at least one activity on the device can handle an intent, by querying the
 * application's package manager with MATCH_DEFAULT_ONLY, and gives false when there is no package
 * manager.
 */
package com.e_i.presse.utils;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.e_i.presse.BaseApplication;

public class IntentUtils {
  public static boolean isIntentSafe(Intent intent) {
    final PackageManager packageManager = BaseApplication.getApplication().getPackageManager();
    if (packageManager != null) {
      return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    } else {
      return false;
    }
  }
}
