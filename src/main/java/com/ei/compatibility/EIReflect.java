package com.ei.compatibility;

import android.view.SurfaceView;

import com.ei.utils.Log;

import java.lang.reflect.Method;

/**
 * Calls of framework methods that not every platform version has, looked up by reflection.
 */
public class EIReflect {

	/**
	 * Calls {@link SurfaceView#setZOrderMediaOverlay(boolean)} on the view when the platform has it:
	 * places the surface of the view above or below the other media surfaces of the window.
	 *
	 * @param isMediaOverlay true to place the surface over the other media surfaces
	 * @param surfaceView the view whose surface is placed
	 */
	public static void setZOrderMediaOverlay(boolean isMediaOverlay, SurfaceView surfaceView) {
		if (surfaceView == null) {
			return;
		}
		try {
			Method method = SurfaceView.class.getMethod("setZOrderMediaOverlay", boolean.class);
			method.invoke(surfaceView, isMediaOverlay);
		} catch (Exception e) {
			Log.w("setZOrderMediaOverlay is not available: " + e.getMessage());
		}
	}
}
