package com.ei.controls.fragments.templates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ei.R;
import com.ei.ar.AR;
import com.ei.ar.ARListener;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.location.EILocationProvider;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;

import java.util.ArrayList;

/**
 * {@link Fragment} for Augmented Reality (core). Location and sensor triggers are handled in {@link AR} and this class calls the specific methods upon reception of
 * these triggers.
 * 
 */
public abstract class EIARFragment extends EIFragment implements SensorEventListener, EILocationProvider.EILocationObserver, ARListener, EIValidateDialogListener {

	/**
	 * Obtained on each resume. onPause unregisters all of this fragment's sensor listeners in one
	 * call.
	 */
	private SensorManager sensorManager;
	/**
	 * Set in onResume, so onPause relies on onResume having run first.
	 */
	private EILocationProvider locationProvider;

	/**
	 * Set after the low accuracy toast. Each switch between low and good compass accuracy
	 * therefore shows only one toast.
	 */
	private boolean compassWarned = false;

	private EIValidateDialog providerDisabledDialog;
	private EIValidateDialog lowFPSDialog;
	private EIValidateDialog localisationDialog;

	/**
	 * Starts at 100. While the AR is not localised, each reported accuracy replaces it. onResume
	 * and OK on the localisation dialog copy it into the AR threshold.
	 */
	private int localisationDialogAccuracy = 100;

	/**
	 * Main class in charge of handling AR display as well as POIs and selected items.
	 */
	protected AR myAR;

	/**
	 * Registers for orientation and accelerometer updates
	 */
	private void requestSensorUpdates() {
		// The orientation sensor drives the display at UI rate. The accelerometer is registered at
		// the normal rate.
		sensorManager = (SensorManager) getEIActivity().getSystemService(Context.SENSOR_SERVICE);

		// Get updates from the orientation sensor
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);

		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Inflates a blank layout as the main view
	 * 
	 */
	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.lisa_blank_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One AR instance per fragment instance, fed with the user's stored POIs.
		myAR = new AR(this, this, POIUtils.getUserInstance(), true);
	}

	/**
	 * A location provider was enabled: dismisses the disabled provider dialog if shown
	 */
	@Override
	public void onProviderEnabled(String provider) {
		if (providerDisabledDialog != null && providerDisabledDialog.isVisible()) {
			providerDisabledDialog.dismiss();
		}
	}

	/**
	 * Tells that the GPS is off and ask immediate device setting change
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// Only losing GPS shows the dialog. Other providers are ignored.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			providerDisabledDialog = showDefaultValidateDialog(getMissingProviderString(), this);
			// Kept open when another dialog is shown. It stays until onProviderEnabled dismisses
			// it or the user answers.
			providerDisabledDialog.setShouldBeDismissedByNextDialog(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Everything registered in onResume is released here. The landscape lock is also lifted,
		// so other screens can rotate.
		myAR.onPause(this);
		locationProvider.removeObserver(this);
		sensorManager.unregisterListener(this);

		// The screen orientation is released
		getEIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onResume() {
		super.onResume();

		locationProvider = EILocationProvider.getInstance(getEIActivity());

		myAR.onResume(this);
		// Restored from the last accuracy this fragment recorded, which is 100 meters on the first
		// resume.
		myAR.locationAccuracyThreshold = localisationDialogAccuracy;

		requestSensorUpdates();
		locationProvider.addObserver(this);

		// lock rotation to landscape
		getEIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The only implication it has here is telling that the compass is not accurate enough
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The activity check skips toasts once the fragment is detached.
		if (sensor.getType() == Sensor.TYPE_ORIENTATION && getEIActivity() != null) {
			if (!compassWarned) {
				if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
					Toast.makeText(getEIActivity(), getCompassFailString(), Toast.LENGTH_LONG).show();
					compassWarned = true;
				}
			} else {
				if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
					Toast.makeText(getEIActivity(), getCompassOkString(), Toast.LENGTH_LONG).show();
					compassWarned = false;
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Performs the calculations in {@link AR} for the position on the screen the POIs must have at current time
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		myAR.onSensorChanged(event);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Performs the calculations in {@link AR} for the distances between each POI and the user once the GPS location has been updated
	 */
	@Override
	public void onLocationChanged(Location location) {
		// The AR is updated first, so isLocalised already reflects this fix.
		myAR.onLocationChanged(location);

		// showing not localised notification only if we don't have a precise location
		if (!myAR.isLocalised && location.hasAccuracy()) {

			// Truncated to whole meters, so 37.8 becomes 37.
			localisationDialogAccuracy = (int) location.getAccuracy();

			// A visible dialog is reused and only its text is refreshed, so repeated fixes never
			// stack dialogs.
			if (localisationDialog == null || !localisationDialog.isVisible()) {
				// With a threshold of 100 and a reported accuracy of 250, the prompt gets 100 and
				// 250. Pressing OK then sets the threshold to 250.
				localisationDialog = showDefaultValidateDialog(getLocalisationPrecisionPrompt(myAR.locationAccuracyThreshold, localisationDialogAccuracy), this);
				localisationDialog.setShouldBeDismissedByNextDialog(false);
			}
			localisationDialog.setMessage(getLocalisationPrecisionPrompt(myAR.locationAccuracyThreshold, localisationDialogAccuracy));
			// The text view is also set when present, so a dialog already on screen shows the new
			// figure.
			if (localisationDialog.getMessageTextView() != null) {
				localisationDialog.getMessageTextView().setText(getLocalisationPrecisionPrompt(myAR.locationAccuracyThreshold, localisationDialogAccuracy));
			}
		}
	}

	/**
	 * Dismisses the localisation dialog once the AR is localised
	 */
	@Override
	public void onARLocalised() {
		if (localisationDialog != null && localisationDialog.isVisible()) {
			localisationDialog.dismiss();
		}
	}

	/**
	 * changes the search radius of the AR loop
	 * 
	 * @param radius
	 *            the new radius to use
	 */
	public void changeSearchRadius(int radius) {
		myAR.radius = radius;
		// The AR loop and the radar drawing are kept on the same radius.
		myAR.radar.updateRadius(radius);
	}

	/**
	 * handle the clicks from the AR buttons
	 */
	@Override
	public void arButtonClicked(ARButtonType arButton) {
		switch (arButton) {
		case BACK:
			if (getEIActivity() != null) {
				getEIActivity().popToLastBackStack();
			}
			break;
		case SETTINGS:
			onSettingsRequested();
			break;
		case LOCK:
			// Locking needs a focused POI. Without one, the button does nothing.
			if (myAR.focusedPOI != null) {
				myAR.lockPoi(myAR.focusedPOI);
			}
			break;
		case UNLOCK:
			myAR.isAPoiLocked = false;
			myAR.unlockNotification();
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the POIs stored in the user settings and the ones displayed by the AR.
	 * 
	 * @param additionnalPOIs
	 *            the list of {@link POI} to get
	 * @see POIUtils#updatePOIs(ArrayList)
	 */
	public void updatePOIs(ArrayList<? extends POI> additionnalPOIs) {
		POIUtils.updatePOIs(additionnalPOIs);
		myAR.updatePOIs(additionnalPOIs);
	}

	@Override
	public void hideMainAndLoadingDialogs() {
		// Does nothing
	}

	@Override
	public void okWasPressed(EIDialog dialog) {
		// Dialogs are told apart by reference. Each field holds the last dialog of its kind that
		// was shown.
		if (dialog == providerDisabledDialog) {
			if (getEIActivity() != null) {
				getEIActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		} else if (dialog == lowFPSDialog) {
			// Accepting the low frame rate alert turns the 3D effect off, then reports it to the
			// subclass.
			activate3DEffect(false);
			userDisabled3DEffect();
		} else if(dialog == localisationDialog){
			myAR.locationAccuracyThreshold = localisationDialogAccuracy;
		}
	}

	@Override
	public void cancelWasPressed(EIDialog dialog) {
		if (dialog == localisationDialog) {
			// Refusing the lower precision leaves the AR screen.
			getEIActivity().popToLastBackStack();
		}
	}

	@Override
	public void dialogWasDismissed(EIDialog dialog) {
		// Does nothing
	}

	@Override
	public int getErrorReloadLayoutId() {
		return R.layout.lisa_error_reload_layout;
	}

	/**
	 * Called on a low frame rate. OK on this dialog disables the 3D effect.
	 */
	public void onLowFPS() {
		lowFPSDialog = showDefaultValidateDialog(getFPSAlertString(), this);
		lowFPSDialog.setShouldBeDismissedByNextDialog(false);
	}

	public void activate3DEffect(boolean is3DEffectActive) {
		myAR.allow3DEffect = is3DEffectActive;
	}

	public abstract void onSettingsRequested();

	public abstract void userDisabled3DEffect();

	/**
	 * Private method used by successive calls in order to retrieve {@link String} resources for AR
	 * 
	 * @param resourceIndex
	 *            the index in the TypedArray
	 * @return The String located at the resource index of the {@link TypedArray} returned by {@link #getARResources()}
	 */
	private String getStringResourceAtIndex(int resourceIndex) {
		// The getters below fix the layout of the array from getARResources: entries 0 to 23 must
		// keep their order and types. The array is obtained and recycled on every lookup.
		TypedArray ar = getEIResources().obtainTypedArray(getARResources());
		String resource = ar.getString(resourceIndex);
		ar.recycle();
		return resource;
	}

	/**
	 * Private method used by successive calls in order to retrieve {@link Drawable} resources for AR
	 * 
	 * @param resourceIndex
	 *            the index in the TypedArray
	 * @return The Drawable located at the resource index of the {@link TypedArray} returned by {@link #getARResources()}
	 */
	private Drawable getDrawableResourceAtIndex(int resourceIndex) {
		TypedArray ar = getEIResources().obtainTypedArray(getARResources());
		Drawable resource = ar.getDrawable(resourceIndex);
		ar.recycle();
		return resource;
	}

	/**
	 * Private method used by successive calls in order to color the {@link Drawable} resources for AR with the icon color
	 * 
	 * @param resourceIndex
	 *            the index in the TypedArray
	 * @return The icon located at the resource index of the {@link TypedArray} returned by {@link #getARResources()}, colored with the icon color returned by
	 *         {@link #getIconColor()}
	 */
	private Drawable getIconAtIndex(int resourceIndex) {
		Drawable resource = getDrawableResourceAtIndex(resourceIndex);
		if (resource != null) {
			// mutate() gives this drawable its own state, so the tint does not change other
			// drawables loaded from the same resource.
			resource.mutate().setColorFilter(getIconColor(), PorterDuff.Mode.SRC_ATOP);
		}
		return resource;
	}

	/**
	 * Private method used by successive calls in order to retrieve color resources for AR
	 * 
	 * @param resourceIndex
	 *            the index in the TypedArray
	 * @return The color located at the resource index of the {@link TypedArray} returned by {@link #getARResources()}
	 */
	private int getColorResourceAtIndex(int resourceIndex) {
		TypedArray ar = getEIResources().obtainTypedArray(getARResources());
		// An entry with no value gives 0, a fully transparent color.
		int size = ar.getColor(resourceIndex, 0);
		ar.recycle();
		return size;
	}

	/**
	 * @return The resource id of the TypedArray containing AR resources
	 */
	public abstract int getARResources();

	/**
	 * @return The {@link String} located at the 0 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getCameraErrorString() {
		return getStringResourceAtIndex(0);
	}

	/**
	 * @return The {@link String} located at the 1 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getDistanceUnitString() {
		return getStringResourceAtIndex(1);
	}

	/**
	 * @return The {@link String} located at the 2 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getKiloDistanceUnitString() {
		return getStringResourceAtIndex(2);
	}

	/**
	 * @return The {@link String} located at the 3 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getDecimalSeparatorString() {
		return getStringResourceAtIndex(3);
	}

	/**
	 * @return The {@link String} located at the 4 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getCloseDistanceString() {
		return getStringResourceAtIndex(4);
	}

	/**
	 * @return The {@link String} located at the 5 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getToString() {
		return getStringResourceAtIndex(5);
	}

	/**
	 * @return The {@link Integer} representing the {@link Color} located at the 6 index of the TypedArray returned by {@link #getARResources()}
	 */
	public int getPOITextColor() {
		return getColorResourceAtIndex(6);
	}

	/**
	 * @return The {@link Integer} representing the {@link Color} located at the 7 index of the TypedArray returned by {@link #getARResources()}
	 */
	public int getSonarColor() {
		return getColorResourceAtIndex(7);
	}

	/**
	 * @return The {@link Integer} representing the {@link Color} located at the 8 index of the TypedArray returned by {@link #getARResources()}
	 */
	public int getRadorDotColor() {
		return getColorResourceAtIndex(8);
	}

	/**
	 * @return The {@link Integer} representing the {@link Color} located at the 9 index of the TypedArray returned by {@link #getARResources()}
	 */
	public int getRadarDotFocusedColor() {
		return getColorResourceAtIndex(9);
	}

	/**
	 * @return The {@link Drawable} located at the 10 index of the TypedArray returned by {@link #getARResources()}
	 */
	public Drawable getRadarDrawable() {
		return getDrawableResourceAtIndex(10);
	}

	/**
	 * @return The {@link Drawable} located at the 11 index of the TypedArray returned by {@link #getARResources()}
	 */
	public Drawable getArrowDrawable() {
		return getDrawableResourceAtIndex(11);
	}

	/**
	 * @return The {@link Drawable} located at the 12 index of the TypedArray returned by {@link #getARResources()}
	 */
	public Drawable getPOIBackgroundDrawable() {
		return getDrawableResourceAtIndex(12);
	}

	/**
	 * @return The {@link String} located at the 13 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getCompassFailString() {
		return getStringResourceAtIndex(13);
	}

	/**
	 * @return The {@link String} located at the 14 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getCompassOkString() {
		return getStringResourceAtIndex(14);
	}

	/**
	 * @return The {@link String} located at the 15 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getMissingProviderString() {
		return getStringResourceAtIndex(15);
	}

	/**
	 * @return The {@link Drawable} located at the 16 index of the TypedArray returned by {@link #getARResources()}
	 */
	public Drawable getBackIconDrawable() {
		return getIconAtIndex(16);
	}

	/**
	 * @return The {@link Drawable} located at the 17 index of the TypedArray returned by {@link #getARResources()}
	 */
	public Drawable getLockIconDrawable() {
		return getIconAtIndex(17);
	}

	/**
	 * @return The {@link Drawable} located at the 18 index of the TypedArray returned by {@link #getARResources()}
	 */
	public Drawable getUnlockIconDrawable() {
		return getIconAtIndex(18);
	}

	/**
	 * @return The {@link Drawable} located at the 19 index of the TypedArray returned by {@link #getARResources()}
	 */
	public Drawable getSettingsIconDrawable() {
		return getIconAtIndex(19);
	}

	/**
	 * @return The {@link Integer} representing the {@link Color} located at the 20 index of the TypedArray returned by {@link #getARResources()}
	 */
	public int getIconColor() {
		return getColorResourceAtIndex(20);
	}

	/**
	 * @return The {@link Integer} representing the {@link Color} located at the 21 index of the TypedArray returned by {@link #getARResources()}
	 */
	public int getSettingsBGColor() {
		return getColorResourceAtIndex(21);
	}

	/**
	 * @return The {@link Integer} representing the {@link Color} located at the 22 index of the TypedArray returned by {@link #getARResources()}
	 */
	public int getSettingsFocusedBGColor() {
		return getColorResourceAtIndex(22);
	}

	/**
	 * @return The {@link String} located at the 23 index of the TypedArray returned by {@link #getARResources()}
	 */
	public String getFPSAlertString() {
		return getStringResourceAtIndex(23);
	}

	/**
	 * Return the String to be displayed in a dialog during the phase of active research of a position. The given accuracy param is the estimated accuracy of the
	 * current position still being searched for and the desiredPrecision param is the minimal accuracy you will accept to receive. They are both expressed in meters
	 * 
	 * @param desiredPrecision
	 *            the minimal accuracy the SDK will accept to provide a location. Expressed in meter
	 * @param currentAccuracy
	 *            current estimated accuracy of the user position. Expressed in meters
	 * @return the String to display
	 */
	public abstract String getLocalisationPrecisionPrompt(int desiredPrecision, int currentAccuracy);

	/**
	 * @return The unlock String used in the AR
	 */
	public abstract String getUnlockString();

}
