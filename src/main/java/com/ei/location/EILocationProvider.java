/*
 * Shares one location stream across the app through a lazily created singleton that listens to the
 * GPS and network providers and passes accepted fixes on to registered observers. Which providers
 * are used depends on granted permissions, which are checked at construction and checked again
 * when the first observer arrives if neither provider was found. Incoming fixes go through
 * setLastLocation, which keeps one cached best fix under age and accuracy rules. Observers are
 * notified only when that cache takes the new fix. Updates are requested when the first observer
 * is added and stopped when the last one is removed.
 */
package com.ei.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.ei.EIApplication;
import com.ei.utils.Log;

import java.util.ArrayList;

/**
 * This class is used to share the Location between all of the application
 *
 */
public class EILocationProvider implements LocationListener {

	public interface EILocationObserver {
		public void onLocationChanged(Location location);

		public void onProviderDisabled(String arg0);

		public void onProviderEnabled(String arg0);

		public void onStatusChanged(String arg0, int arg1, Bundle arg2);
	}

	/**
	 * Created on the first getInstance call; the static isValidLocation also reads it to get the
	 * custom maximum age.
	 */
	public static EILocationProvider instance;

	private LocationManager locationManager = null;

	private final ArrayList<EILocationObserver> observers = new ArrayList<>();

	private boolean gpsProvider = false;
	private boolean networkProvider = false;

	/**
	 * Default maximum fix age in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 */
	private static final int LOCATION_MAX_AGE = 5 * 60 * 1000;
	private int customLocationMaxAge = LOCATION_MAX_AGE;

	private Location lastLocation = null;

	/**
	 * Accuracy in metres below which a newer fix replaces a cached fix when the cache is not a GPS
	 * fix.
	 */
	private static final float NETWORK_ACCEPTABLE_ACCURACY = 40;

	private EILocationProvider(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		initProviders(context);
	}

	/**
	 * Not synchronized; the context passed on the first call is the one used to get the
	 * LocationManager and to check permissions.
	 */
	public static EILocationProvider getInstance(Context context) {
		if (instance == null) {
			instance = new EILocationProvider(context);
		}

		return instance;
	}

	/**
	 * Each provider flag is true only when its permission is granted and the LocationManager
	 * exposes that provider.
	 */
	private void initProviders(Context context) {
		//We test if the GPS provider is available
		if (
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
			gpsProvider = true;
			Log.d("Found GPS provider");
		} else {
			gpsProvider = false;
			Log.d("GPS provider not found Or no Permission");
		}

		//We test if the Network provider is available
		if (
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			networkProvider = true;
			Log.d("Found Network provider");
		} else {
			networkProvider = false;
			Log.d("Network provider not found Or no Permission");
		}
	}

	public void addObserver(EILocationObserver eiLocationObserver) {
		addObserver(eiLocationObserver, 0, 0);
	}

	public static boolean isFineLocation(Location location) {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider());
	}

	public Location getLastLocation() {
		return getLastLocation(true);
	}

	/**
	 * Example with the default age: a fix taken 301 s ago gives 301000 > 300000, so it is invalid.
	 */
	public static boolean isValidLocation(Location location) {
		int locationMaxAge = LOCATION_MAX_AGE;

		if (instance != null) {
			locationMaxAge = instance.customLocationMaxAge;
		}

		return (System.currentTimeMillis() - location.getTime() <= locationMaxAge);
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (EILocationProvider.this) {
			Location lastLocation = getLastLocation(false);

			if (lastLocation != null) {
				Log.v("Last location - latitude: " + lastLocation.getLatitude() + " longitude: " + lastLocation.getLongitude() + " accuracy: " + lastLocation.getAccuracy());
				// Only an exact latitude and longitude match counts as no movement; accuracy and
				// time are ignored.
				if (lastLocation.getLatitude() == location.getLatitude() && lastLocation.getLongitude() == location.getLongitude()) {
					Log.v("Last location == new location : abort");
					//We don't want to notify the observers if the user don't move
					return;
				}
			}

			if (location != null) {
				Log.v("New location - latitude: " + location.getLatitude() + " longitude: " + location.getLongitude() + " accuracy: " + location.getAccuracy());
			}

			Location newLocation = setLastLocation(location);

			// setLastLocation returns the cache, so identity with the incoming fix means the fix
			// was accepted; otherwise observers are not told.
			if (newLocation == location) {
				Log.e("EILocationChanged: onLocationChanged: notify observer");
				synchronized (EILocationProvider.this) {
					for (EILocationObserver eilo : observers) {
						eilo.onLocationChanged(newLocation);
					}
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
		for (EILocationObserver eilo : observers) {
			eilo.onProviderDisabled(arg0);
		}
	}

	@Override
	public void onProviderEnabled(String arg0) {
		// A provider that comes back is requested again with zero time and distance, whatever
		// intervals were given to addObserver.
		if (!observers.isEmpty()) {
			locationManager.requestLocationUpdates(arg0, 0, 0, this);
		}

		for (EILocationObserver eilo : observers) {
			eilo.onProviderEnabled(arg0);
		}


	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		if (!observers.isEmpty() && arg1 == LocationProvider.AVAILABLE) {
			locationManager.requestLocationUpdates(arg0, 0, 0, this);
		}

		for (EILocationObserver eilo : observers) {
			eilo.onStatusChanged(arg0, arg1, arg2);
		}
	}

	public void removeObserver(EILocationObserver eiLocationObserver) {
		Log.v("Removing observer " + eiLocationObserver);

		observers.remove(eiLocationObserver);

		// Removing the last observer stops all updates; a later addObserver requests them again.
		if (observers.isEmpty()) {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				Log.v("No more observers, stop updates");
			}
		}
	}

	private Location getLastLocation(boolean checkSystem) {
		// Expired cache entries are dropped before any refill.
		if (lastLocation != null && !isValidLocation(lastLocation)) {
			lastLocation = null;
		}

		if (checkSystem && lastLocation == null) {
			if (networkProvider) {
				// The network fix is stored with force, so it replaces the cache even if it is
				// null or stale. The GPS fix that follows then competes under the normal rules in
				// setLastLocation.
				setLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), true);
			}
			if (gpsProvider) {
				setLastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		}

		return lastLocation;
	}

	private Location setLastLocation(Location location) {
		return setLastLocation(location, false);
	}

	/**
	 * Keeps the cached best fix. With force set, the input overwrites the cache unconditionally;
	 * otherwise a null input is ignored. An expired cache takes any fix at least as new, and an
	 * expired GPS cache facing an older candidate is cleared. A valid cache takes a newer fix when
	 * both fixes have accuracy and either the new fix is GPS, or the cache is not GPS and the new
	 * accuracy is under 40 m, or the new fix is more accurate. If the cache lacks accuracy, a
	 * newer fix that has accuracy wins.
	 */
	private Location setLastLocation(Location location, boolean force) {
		if (force) {
			lastLocation = location;
		} else if (location != null) {
			if (lastLocation == null) {
				lastLocation = location;
			} else if (!isValidLocation(lastLocation)) {
				if (isNewerLocation(location, lastLocation)) {
					lastLocation = location;
				} else if (isFineLocation(lastLocation)) {
					lastLocation = null; // Fine old and not accurate -> not thrown if network is available ...
				}
			} else if (isNewerLocation(location, lastLocation)) {
				// Example: a cached GPS fix at 10 m meets a newer network fix at 30 m; the new fix
				// is not GPS, the cache is GPS, and 30 < 10 fails, so the cache stays.
				if (lastLocation.hasAccuracy() && location.hasAccuracy()) { // new and last have accuracy
					if (isFineLocation(location)) { // Fine is good
						lastLocation = location;
					} else if (!isFineLocation(lastLocation) && location.getAccuracy() < NETWORK_ACCEPTABLE_ACCURACY) { // Network with good accuracy is good
						lastLocation = location;
					} else if (location.getAccuracy() < lastLocation.getAccuracy()) { // Else if more accurate then good unless constraints before
						lastLocation = location;
					}
				} else if (location.hasAccuracy()) { // Can't compare so rule is trust new with accuracy
					lastLocation = location;
				}
			}
		}

		return lastLocation;
	}

	/**
	 * Duplicate observers are ignored. The first observer triggers update requests with its
	 * minTime and minDistance, and later observers share those requests. Each new observer
	 * immediately receives the current best fix, if there is one, through its own callback.
	 */
	public void addObserver(EILocationObserver eiLocationObserver, long minTime, float minDistance) {
		if (observers.contains(eiLocationObserver)) {
			return;
		}

		Log.v("Adding observer " + eiLocationObserver);

		if (observers.isEmpty()) {
			// Checking again here picks up permissions granted after construction. An observer
			// that is itself a Context is used for the check; otherwise the application resources
			// context is used.
			if (!gpsProvider && !networkProvider) {
				Log.v("init providers");
				if (eiLocationObserver instanceof Context) {
					initProviders((Context) eiLocationObserver);
				} else {
					initProviders(EIApplication.getResourcesContext());
				}
			}

			if (gpsProvider) {
				Log.v("request GPS location");
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
			}

			if (networkProvider) {
				Log.v("request network location");
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
			}
		}

		observers.add(eiLocationObserver);

		Location savedLocation = getLastLocation();
		if (savedLocation != null) {
			Log.v("Last location - latitude: " + savedLocation.getLatitude() + " longitude: " + savedLocation.getLongitude() + " accuracy: " + savedLocation.getAccuracy());
			eiLocationObserver.onLocationChanged(savedLocation);
		}
	}

	/**
	 * Equal timestamps count as newer, so a fix taken at the same time can replace the cache.
	 */
	public static boolean isNewerLocation(Location location, Location lastLocation) {
		return location.getTime() >= lastLocation.getTime();
	}

	public boolean areLocationServicesAvailable(){
		return gpsProvider || networkProvider;
	}

	public boolean isCoarseLocationEnabled(){
		return (networkProvider && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public boolean isFineLocationEnabled(){
		return (gpsProvider && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	/**
	 * Value in milliseconds; once the singleton exists, the static isValidLocation also uses it.
	 */
	public void setCustomLocationMaxAge(int customLocationMaxAge) {
		this.customLocationMaxAge = customLocationMaxAge;
	}

}
