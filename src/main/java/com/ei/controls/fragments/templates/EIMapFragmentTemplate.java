package com.ei.controls.fragments.templates;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.location.EILocationProvider;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.location.bo.POIUtils;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Replaces all the usual Google methods, to facilitate interaction with the map.
 * 
 */
public abstract class EIMapFragmentTemplate extends EIFragment implements EIFragmentCommonInterface,
		EILocationProvider.EILocationObserver, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    public static final int DEFAULT_MIN_TIME_UPDATE = 5000; // in ms

    public static final int DEFAULT_MIN_DISTANCE_UPDATE = 30; // in meter
    
	/**
	 * Default icon, used when no icon is expected for a POI
	 */
	public static final int DEFAULT_ICON = 0;

	private final int MAP_PADDING = 30;

	/**
	 * the Google Map object
	 */
	private GoogleMap googleMap;

	/**
	 * Global variable to hold the current POIs (can be empty)
	 */
	private ArrayList<? extends POI> pois;

	/**
	 * The "correspondance" between a Marker on the map and the corresponding
	 * POI, used to handle POI selection.
	 */
	private HashMap<Marker, POI> markerPoisMap = new HashMap<Marker, POI>();
	private HashMap<POI, Marker> poisMarkerMap = new HashMap<POI, Marker>();

	private ViewGroup mapViewHolder;
	private MapView mapView;
	// the following string will be used to store the map state in the bundle
	private static final String MAP_INSTANCE_STATE = "EIMapFragmentTemplate.mapInstanceState";
	// approximate coordinates of Paris, France
    public static final LatLng PARIS = new LatLng(48.8742, 2.347);

	/**
	 * Tries the activity context first. If that throws, for example while the fragment is not
	 * attached, it logs and falls back to the application resources context.
	 */
	private EILocationProvider getLocationProvider(){
		try {
			return EILocationProvider.getInstance(getActivity());
		} catch (Exception e){
			Log.e("Unable to retrieve location provider. The fragment may have tried to access Activity context without being already attached. Will use app context instead.");
		}
		return EILocationProvider.getInstance(EIApplication.getResourcesContext());
	}


	/**
	 * The default zoom level to center the map on France
	 */
	public static final float FRANCE_ZOOM_LEVEL = 5.0f;

	/**
	 * Gets the map
	 * 
	 * @return the map
	 */
	@Nullable
	public GoogleMap getMap() {
		return googleMap;
	}

	/**
	 * Helper to center the map on the given point
	 * 
	 * @param degLatitude
	 *            latitude to center on, in degrees
	 * @param degLongitude
	 *            longitude to center on, in degrees
	 * @param showUserPosition
	 *            if true, both the coordinates of the POIs and that of the user
	 *            will be used. Otherwise only those of POIs will be used.
	 * 
	 * @see #centerMapOn(double, double, boolean, ArrayList)
	 */
	public synchronized void centerMapOn(double degLatitude, double degLongitude, boolean showUserPosition) {
		// Uses the fragment's current POI list, which may be null. In that case the four-argument
		// overload returns without moving the camera.
		centerMapOn(degLatitude, degLongitude, showUserPosition, pois);
	}

	/**
	 * Center the map on some POIs with a given center
	 * 
	 * @param degLatitude
	 *            latitude to center on, in degrees
	 * @param degLongitude
	 *            longitude to center on, in degrees
	 * @param showUserPosition
	 *            if true, both the coordinates of the POIs and that of the user
	 *            will be used. Otherwise only those of POIs will be used.
	 * @param aListOfPois
	 *            a list of POIs to show
	 */
	public synchronized void centerMapOn(final double degLatitude, final double degLongitude, final boolean showUserPosition, final ArrayList<? extends POI> aListOfPois) {

		// Without an activity nothing is posted, so the camera stays where it is.
		if (getEIActivity() != null) {

			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (aListOfPois == null) {
						// Cannot center
						return;
					}
					// On connaît le centre : c'est la position centrale
					// Il faut trouver la plus grande distance entre le centre
					// et les limites, pour trouver le niveau de zoom idéal
					double maxLatitudeDifference = 0;
					// The bounds are symmetric around the given center. Each side extends by the
					// largest offset of any counted point. Example: center latitude 48.87 with
					// POIs at 48.90 and 48.80 gives a difference of 0.07, so the bounds run from
					// 48.80 to 48.94.
					double maxLongitudeDifference = 0;

					LatLng southwest;
					LatLng northeast;
					for (POI poi : aListOfPois) {
						// A coordinate of exactly 0 on either axis is treated as "no location" and
						// the POI is skipped.
						if (poi.degLatitude == 0 || poi.degLongitude == 0) {
							// Ignore POIs without location
							continue;
						}
						maxLatitudeDifference = Math.max(Math.abs(degLatitude - poi.degLatitude), maxLatitudeDifference);
						maxLongitudeDifference = Math.max(Math.abs(degLongitude - poi.degLongitude), maxLongitudeDifference);
					}

					// The user's position widens the bounds only when a current location exists
					// and showUserPosition is true.
					if (getUser().currentLocation != null && showUserPosition) {
						maxLatitudeDifference = Math.max(Math.abs(getUser().currentDegLatitude - degLatitude), maxLatitudeDifference);
						maxLongitudeDifference = Math.max(Math.abs(getUser().currentDegLongitude - degLongitude), maxLongitudeDifference);

					}
					// If no point was counted, both differences stay 0 and the bounds collapse
					// onto the center point.
					southwest = new LatLng(degLatitude - maxLatitudeDifference, degLongitude - maxLongitudeDifference);
					northeast = new LatLng(degLatitude + maxLatitudeDifference, degLongitude + maxLongitudeDifference);

					final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), (int) (MAP_PADDING * LayoutTools.getDensity(getEIResources())));
					// animateCamera can throw here, including a NullPointerException while the map
					// is not ready yet. The failure is retried every 100 ms on a Timer thread,
					// with no limit. The retry uses the three-argument overload, so it centers on
					// the current pois field rather than aListOfPois.
					try {
						getMap().animateCamera(cu);
					} catch (Exception e) {
						Log.e(e);
						// We call it later
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								centerMapOn(degLatitude, degLongitude, showUserPosition);
							}
						}, 100);

					}
				}
			});
		}

	}

	/**
	 * Return a list of POI
	 * 
	 * @return the list of POIs
	 */
	public ArrayList<POI> getPois() {
		if (pois == null) {
			pois = new ArrayList<POI>();
		}
		// The list is created lazily, so callers never get null. The cast is unchecked because the
		// field may hold any POI subtype list.
		return (ArrayList<POI>) pois;
	}

	/**
	 * Reload and display the POIs (clearing the previous ones)
	 */
	public void refreshPOIDisplay() {
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Both lookup maps are reset before the null check. A null list therefore
					// leaves the maps empty while existing markers stay on the map.
					markerPoisMap  = new HashMap<Marker, POI>();
					poisMarkerMap = new HashMap<POI, Marker>();
					if (pois == null){
						return;
					}
					
					// Clear the map before (has no effect if the map has not been created yet)
					if (isMapReady()){
						getMap().clear();
					}
					
					for (POI poi : pois) {
						// addMarker posts its own runnable, so the markers appear after this one
						// finishes. Each is skipped if the map is not ready.
						addMarker(poi,null);
					}
				}
				
			});
		}
	}


	/**
	 * Called by the location service when a location update is available.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Locations without an accuracy value are ignored entirely.
		if (location.hasAccuracy()){
			POIUtils.updateUserLocation(location);
			if (isMapReady()){
				getMap().setMyLocationEnabled(true);
			}
			// POIs are requested from a location update only while none are loaded. Once a list is
			// present, further updates only move the user.
			if (pois == null || pois.isEmpty()){
				poisRequested(location, true);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void removeMarker(Marker marker) {

		// The marker's POI is looked up, and removed, before the shared removal runs.
		removeMarker(markerPoisMap.remove(marker),marker);

	}

	public void removeMarker(POI poi) {
		removeMarker(poi, poisMarkerMap.get(poi));
	}	
	private void removeMarker(POI poi, Marker marker) {

		// The POI must currently have a marker. Otherwise get returns null and remove() throws
		// before either map is updated.
		poisMarkerMap.get(poi).remove();
		poisMarkerMap.remove(poi);
		markerPoisMap.remove(marker);

	}

	/**
	 * Tell if the map is ready
	 */
	public boolean isMapReady(){
		return googleMap != null;
	}
	
	/**
	 * Adds a marker for the given POI, optionally using a custom bitmap as its icon
	 * 
	 */
	public void addMarker(final POI aPOI, final Bitmap customMarker) {
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Markers requested before onMapReady are dropped, not queued.
					if (!isMapReady()){
						return;
					}
					final Marker marker = getMap().addMarker(markerOption(aPOI,customMarker));
					
					// Both maps are written together so lookups work in either direction.
					markerPoisMap.put(marker, aPOI);
					poisMarkerMap.put(aPOI, marker);
					Log.d(" add " + marker + aPOI);
				}
			});
		} else {
			Log.d("Activty is null : cannot add marker");
		}
	}

	public MarkerOptions markerOption(POI aPOI, Bitmap customMarker){
		MarkerOptions markerOptions = new MarkerOptions().title(aPOI.description);
		if (aPOI.subDescription != null) {
			markerOptions.snippet(aPOI.subDescription);
		}
		markerOptions.position(new LatLng(aPOI.degLatitude, aPOI.degLongitude));
		
		int customIconId = getMapIcon(aPOI);
		// Icon priority: a resource id from getMapIcon, then getBitmapIcon, then the customMarker
		// argument. If all are absent, the default map marker is used.
		if (customIconId != 0) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(customIconId));
		} else {
			Bitmap customMapBitmap = getBitmapIcon(aPOI);
			if (customMapBitmap != null){
				customMarker = customMapBitmap;
			}
			if (customMarker != null) {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(customMarker));
			}
		}
		return markerOptions;
	}

	/**
	 * Called when POIs are needed for the given location
	 * 
	 * @param location
	 *            the location to request POIs for
	 * @param triggeredByLocationUpdate
	 *            true when called from a location update
	 */
	public abstract void poisRequested(Location location, boolean triggeredByLocationUpdate);

	/**
	 * Binds a custom icon to a POI. If the icon is a drawable named
	 * my_pretty_icon, the value to return should be R.drawable.my_pretty_icon.
	 * 
	 * @param aPOI
	 *            the POI
	 * @return the custom icon, or {@link #DEFAULT_ICON} to use the default one.
	 */
	public abstract int getMapIcon(POI aPOI);

	/**
	 * Binds a custom Bitmap to a POI. Only used when getMapIcon returns
	 * {@link #DEFAULT_ICON}. Getting it from a Bitmap can be useful in
	 * some situations, for instance when it comes from an URL.
	 * 
	 * @param aPOI
	 * @return the custom Bitmap used as an icon for this POI. If null, then
	 *         the bitmap passed to markerOption() is used instead.
	 */
	public Bitmap getBitmapIcon(POI aPOI) {
		return null;
	}

	/*
	 * OVERRIDABLE METHODS
	 */

	/**
	 * Called when a POI is clicked.
	 * 
	 * @param aPOI
	 *            the POI that was selected
	 */
	public void poiWasClicked(POI aPOI) {

	}

	/**
	 * Called when a user is browsing the map and wants to select a POI. Called
	 * by onInfoWindowClick.
	 * 
	 * @param aPOI
	 *            the POI that was selected
	 */
	public abstract void poiWindowWasClicked(POI aPOI);

	/**
	 * Called when a user clicks and holds anywhere on the map.
	 * 
	 * @param location
	 *            the approximate location the user clicked on
	 */
	public abstract void longPressAtLocation(Location location);

	/*
	 * SPECIFIC TO FRAGMENTS
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mapViewHolder is only assigned in onCreateView, so this only takes effect when that has
		// already run on this instance.
		if (mapViewHolder != null && mapView != null) {
			mapViewHolder.requestTransparentRegion(mapView);
		} else if (mapViewHolder != null) {
			mapViewHolder.requestTransparentRegion(mapViewHolder);
		}
	}

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
		return mapViewHolder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// One MapView is kept per fragment instance and reused. On a later view creation it is
		// first detached from its old parent, because a View with a parent cannot be added to
		// another.
		if (getMapView() == null) {
			mapView = new MapView(getEIResourcesContext(),new GoogleMapOptions().camera(getOriginalCameraPosition()));
			mapView.getMapAsync(this);
			// Restores the map state nested under MAP_INSTANCE_STATE by onSaveInstanceState.
			mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle(MAP_INSTANCE_STATE) : null);
			MapsInitializer.initialize(getActivity());
		} else if (mapView.getParent() != null) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
		}

		View rootView = inflater.inflate(getMapLayout(), container, false);
		mapViewHolder = (ViewGroup) rootView.findViewById(R.id.holder_VG);
		mapViewHolder.requestTransparentRegion(mapView);
		// The MapView is added first, and the transparent FrameLayout after it. The overlay
		// therefore sits above the map and fills the holder.
		mapViewHolder.addView(mapView);

		FrameLayout fl = new FrameLayout(getActivity());
		fl.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		mapViewHolder.addView(fl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
	}

	/**
	 * Must return the layout id that will be used to inflate the mapHolder.
	 * 
	 * This layout has to use a Holder (by default, it has a holder_VG) that
	 * will make sure the taps on the map will be received by the map and not
	 * the parent.
	 * 
	 * @return the mapLayout to use
	 */
	public abstract int getMapLayout();

	/**
	 * Is called to pick the initial position of the map.
	 * 
	 * @return the initial camera position
	 */
	public abstract CameraPosition getOriginalCameraPosition();

	/**
	 * Is called when everything is ready to center the map on the user
	 * position, and add POIs if applicable.
	 * 
	 * @param aListOfPOIs
	 * @param showUserInThePOIs
	 */
	public synchronized void updatePOIs(final ArrayList<? extends POI> aListOfPOIs, final boolean showUserInThePOIs) {
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list is replaced on the UI thread. A null or empty list just clears the
					// map and leaves the lookup maps as they were.
					pois = aListOfPOIs;
					if (pois != null && !pois.isEmpty()) {
						refreshPOIDisplay();
						POIUtils.updatePOIs(aListOfPOIs);

						if (showUserInThePOIs) {
							POIUtils.updateAndInitializeFromScratch();
						}
						// Center the map on the first POI
						centerMapOn(pois.get(0).degLatitude,pois.get(0).degLongitude, showUserInThePOIs);
						
					} else {
						if (isMapReady()){
							getMap().clear();
						}	
					}
				}
			});
		}

	}

	/**
	 * Refresh the toggle display of a Marker Should be overridden to reflect
	 * the selection and deselection status
	 * 
	 * @param poi
	 *            the POI that was toggled
	 */
	public void refreshMarker(POI poi) {
	}

	/**
	 * Zoom in
	 */
	public void zoomIn() {
		// Readiness is checked on the calling thread, before posting to the UI thread.
		if (!isMapReady()){
			return;
		}
		
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getMap().animateCamera(CameraUpdateFactory.zoomIn());
				}
			});
		}
	}

	/**
	 * Zoom out
	 */
	public void zoomOut() {
		if (!isMapReady()){
			return;
		}
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getMap().animateCamera(CameraUpdateFactory.zoomOut());
				}
			});
		}
	}

	public POIUser getUser() {
		return POIUtils.getUserInstance();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (getMapView() != null) {
			getMapView().onLowMemory();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getMapView() != null) {
			getMapView().onDestroy();
		}

	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// Only latitude and longitude are set. The provider name is empty and there is no accuracy
		// or time.
		Location locationUserClicked = new Location("");
		locationUserClicked.setLatitude(latLng.latitude);
		locationUserClicked.setLongitude(latLng.longitude);
		longPressAtLocation(locationUserClicked);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The observer is removed on every pause. It is added back on resume only when
		// registerToLocationServiceOnResume returns true.
		getLocationProvider().removeObserver(this);
		if (getMapView() != null) {
			getMapView().onPause();
		}
	}

	@Override
	public void onResume() {
		if (registerToLocationServiceOnResume()){
			getLocationProvider().addObserver(this,getMinTimeBetweenUpdate(),getMinDistanceBetweenUpdate());
		}		
		if (getMapView() != null) {
			// The MapView needs these lifecycle calls forwarded to run correctly.
			getMapView().onResume();
		}
		super.onResume();
	}

	public float getMinDistanceBetweenUpdate(){
		return DEFAULT_MIN_DISTANCE_UPDATE;
	}
	
	public long getMinTimeBetweenUpdate(){
		return DEFAULT_MIN_TIME_UPDATE;
	}
	
	/**
	 * This function should tell by default if the map must to record the location changed.
	 * @return true is the fragment should register to report location update response. false otherwise
	 */
	public boolean registerToLocationServiceOnResume() {
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The map state is nested in its own bundle so onCreateView can pass just that bundle to
		// MapView.onCreate.
		if (getMapView() != null) {
			Bundle mapViewSaveState = new Bundle();
			getMapView().onSaveInstanceState(mapViewSaveState);
			outState.putBundle(MAP_INSTANCE_STATE, mapViewSaveState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		Log.d("marker click " + marker);

		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							POI poi = markerPoisMap.get(marker);
							// Clicks on markers not created through addMarker are ignored.
							if (poi == null) {
								return;
							}
							if (pois != null) {
								for (POI point : pois) {

									// Deselects every other POI before selecting the clicked one,
									// so at most one balloon is selected. refreshMarker runs for
									// each change.
									if (point.isBalloonSelected) {
										point.isBalloonSelected = false;
										refreshMarker(point);
									}
								}
							}
							poi.isBalloonSelected = true;
							refreshMarker(poi);
							poiWasClicked(poi);
						}
					});
		}

		// Returning false keeps the default Google Maps behaviour: the camera centers on the
		// marker and its info window opens.
		return false;
	}

	public void setSatelliteView(final boolean satelliteView){
		if (!isMapReady()){
			return;
		}
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getMap().setMapType(satelliteView?GoogleMap.MAP_TYPE_SATELLITE:GoogleMap.MAP_TYPE_NORMAL);					
				}
			});
		}

	}

	
	/**
	 * Get the marker by the POI object
	 * @param poi the POI we want to get the marker
	 * @return the marker linked to the POI
	 */
	public Marker getMarkerForPOI(POI poi){
		return poisMarkerMap.get(poi);
	}
	
	/**
	 * Get the POI by the marker object
	 * @param marker the Marker we want to get the POI
	 * @return the POI linked to the Marker
	 */
	public POI getPoiForMarker(Marker marker){
		return markerPoisMap.get(marker);
	}
	
	
	/**
	 * @return the app MapView
	 */
	public MapView getMapView() {
		return mapView;
	}

	@Nullable
	public UiSettings getUISettings(){
		if (!isMapReady()){
			return null;
		}
		return getMap().getUiSettings();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Until this runs, googleMap is null and isMapReady returns false. The click listeners are
		// attached only from this point.
		this.googleMap = googleMap;
		this.googleMap.setOnMapLongClickListener(this);
		this.googleMap.setOnMarkerClickListener(this);
		this.googleMap.setOnInfoWindowClickListener(this);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.d("info window " + marker);
		POI poi = markerPoisMap.get(marker);
		// The POI is null for a marker not in markerPoisMap, and it is passed on as is.
		poiWindowWasClicked(poi);
	}
}
