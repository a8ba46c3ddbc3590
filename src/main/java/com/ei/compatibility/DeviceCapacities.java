/*
 * Stateless static checks of device capabilities, each reading a system service, the
 * PackageManager, a settings value or Build properties. The methods are independent of each other;
 * only shouldCheckMobileServices calls another one, isArcWelder.
 */
package com.ei.compatibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;

import java.util.List;

public class DeviceCapacities {

	public static boolean hasTelephony(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns false when no telephony service is available.
		if (tm == null)
			return false;
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean isARSupported(PackageManager pm) {
		FeatureInfo[] fis = pm.getSystemAvailableFeatures();

		boolean hasCamera = false;
		boolean hasGps = false;
		boolean hasCompass = false;

		// A single pass sets each flag; AR counts as supported only when camera, GPS and compass
		// are all present.
		for (FeatureInfo fi : fis) {
			if (fi != null && fi.name != null) {
				if (fi.name.equals(PackageManager.FEATURE_CAMERA)) {
					hasCamera = true;
				} else if (fi.name.equals(PackageManager.FEATURE_LOCATION_GPS)) {
					hasGps = true;
				} else if (fi.name
						.equals(PackageManager.FEATURE_SENSOR_COMPASS)) {
					hasCompass = true;
				}
			}
		}
		return hasCompass && hasGps && hasCamera;
	}

	public static boolean isVocalRecognitionSupported(PackageManager pm) {
		Intent intentActions = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> list = pm.queryIntentActivities(intentActions, 0);
		// True when at least one installed activity handles the speech-recognition intent.
		return list.size() != 0;
	}

	@SuppressLint("InlinedApi")
	public static boolean hasDontKeepActivities(Context context) {
		// Reads the always-finish-activities setting, defaulting to 0 when it is absent; any
		// nonzero value counts as on.
		int i = android.provider.Settings.System.getInt(
				context.getContentResolver(),
				android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		return i != 0;
	}

	public static boolean isArcWelder() {
		// Brand and manufacturer must both contain the substring; contains is case-sensitive.
		return Build.BRAND.contains("chromium") && Build.MANUFACTURER.contains("chromium");
	}

	/**
	 * Complement of isStrictlyBeforeApi: for any api value, exactly one of the two is true.
	 */
	public static boolean isPostOrEqualsApi(int api) {
		return Build.VERSION.SDK_INT >= api;
	}

	public static boolean isStrictlyBeforeApi(int api) {
		return Build.VERSION.SDK_INT < api;
	}

	public static boolean shouldCheckMobileServices() {
		// False for the named manufacturer, matched case-insensitively, or when isArcWelder is
		// true.
		return !Build.MANUFACTURER.equalsIgnoreCase("Amazon")
				&& !isArcWelder();
	}

}
