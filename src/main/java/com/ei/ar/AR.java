package com.ei.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ei.compatibility.EIReflect;
import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.location.bo.POIUtils;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class AR {

	//CONST_________________________________________________________


	private final int numberOfAverageIteration = 4;

	public int cameraAngle = 50;

	private int angleFromNorth = 0;



	//DATA____________________________________________________________

	public ARListener listener;

	private final EIARFragment fragment;
	private View currentActivityView;

	Thread refresh;

	int width = 0;

	/**
	 * Field initializers run before the constructor body, so this is 0 until the constructor sets
	 * the real half sizes.
	 */
	public int halfWidth = width/2;

	int height = 0;

	public int halfHeight = height/2;

	boolean above = true;

	int inclination = 0;

	private int averager = 0;
	private int futureAngle;
	private int futureInclination;

	private int angleAverager = 0;

	private int inclinationAverager = 0;

	private boolean oneInclinationValueSkipped = false;
	private boolean oneAngleValueSkipped = false;

	private boolean canComputeDisplay = false;

	private int localisationAccuracy;
	public int locationAccuracyThreshold = 100;

	private final String unlockNotification;
	public POIUser user = null;
	public int radius = 3000;
	public int maxRadius = 10000;

	public boolean isLocalised = true;
	public ArrayList<? extends POI> pois = new ArrayList<>();

	public POI focusedPOI = null;

	public Radar radar = null;
	public boolean isAPoiLocked = false;

	private final double divPI = Math.PI/180.0;
	/**
	 * This is fixed at construction, so later changes to cameraAngle have no effect here. The
	 * halving is integer division: 50 gives tan(25°), and 51 would also give tan(25°).
	 */
	private final double tanAOV = Math.tan((cameraAngle/2) * divPI);
	final float density;
	private final Handler mainHandler;
	int refreshTime = 80;
	boolean allowFocusedPOI = false;
	boolean allowInclination = true;
	public boolean allow3DEffect = true;
	private final Display display;
	private AbstractCameraPreview cameraView;
	public boolean userAlreadyWarned = false;
	public boolean isDisplayingArrow = false;


	SurfacePOI surface = null;


	//CONSTRUCTOR_________________________________________________


	public AR(EIARFragment fragment, ARListener arlis, POIUser usr, boolean allow3DEffect) {
		this.fragment = fragment;
		this.listener = arlis;
		this.user = usr;
		this.allow3DEffect = allow3DEffect;
		unlockNotification = fragment.getUnlockString();
		//Screen density
		density = (fragment.getEIResources().getDisplayMetrics().density);

		mainHandler = new Handler();

		display = fragment.getEIActivity().getWindowManager().getDefaultDisplay();
		//Set the width of the AR
		width = display.getWidth();
		//Set the height of the AR
		height = display.getHeight();
		// Forces a landscape frame with width as the longer side: 1080x1920 becomes width 1920 and
		// height 1080, before the status bar is subtracted.
		if(height > width){
			int swap = width;
			width = height;
			height = swap;
		}
		//Remove the status bar height
		int statusBar = LayoutTools.getStatusBarHeightInPx(fragment.getEIActivity());
		height -= statusBar;
		//Sets the width and height of the center
		halfWidth = width/2;
		halfHeight = height/2;

		radar = new Radar(fragment,user,pois,radius);
	}



	//PRIVATE METHODS_____________________________________________



	private void addPOIToDisplay(POI poi){
		poi.createGUI(fragment);
		poi.displayer.updateLayoutForDistance();
	}

	/**
	 * check if the POIs can be displayed and compute their screen position
	 */
	private void computeDisplay(){
        // User and POI coordinates are rotated by the heading so that x runs across the view and y
        // runs along it.
        double angle = Math.toRadians(angleFromNorth);
        double cosa = Math.cos(angle);
        double sina = Math.sin(angle);

		//Compute user coordinates
		int minX = (int)(user.currentLocationX*cosa - user.currentLocationY*sina);
		int minAbsX = minX;
		int minY = (int)(user.currentLocationX*sina + user.currentLocationY*cosa);

		int length;

		POI closest = null;
		// screenX is the tangent of the POI's offset divided by tan of half the view angle, so 1
		// is the screen edge. Starting at 1.0 means only POIs inside the view can become focused.
		double closestDistance = 1.0d;

		//For each Place
		for(POI poi : pois){
			//Proceed only the ones close enough
			if(poi.distance <radius){
				computeHorizontalDisplay(poi, minAbsX, cosa, sina);

				//Calculate poi position
				length = (int)(poi.projectedX*sina + poi.projectedY*cosa);
				// A larger rotated y than the user's means the POI is ahead of the user.
				if(length>minY){
					poi.beforeOrBehind = 0;
				}
				else{
					poi.beforeOrBehind = 1;
				}

				computeVerticalDisplay(poi);

				if(poi.beforeOrBehind==0){
					poi.isDisplayable = true;
				}
				else{
					poi.isDisplayable = false;
				}

				if(poi.isDisplayable){
					if(closestDistance>poi.screenX){
						closestDistance = poi.screenX;
						closest = poi;
					}
				}
			}
			else {
				poi.isDisplayable = false;
			}
		}

		// A locked POI keeps the focus even when another one is closer to the center.
		if(!isAPoiLocked && closest != null){
			focusedPOI = closest;
			if(radar != null) {
				radar.updateFocusedPOI(focusedPOI);
			}
		}
		// If nothing has ever been focused, the last POI in the list is used.
		if(focusedPOI == null && pois.size() != 0){
			focusedPOI = pois.get(pois.size()-1);
		}
	}

	private void computeHorizontalDisplay(POI poi, int minAbsX, double cosa, double sina) {
		//convert px into half of AOV
		int xComp = (int)(poi.projectedX*cosa - poi.projectedY*sina);

		int xAbs = Math.abs(xComp-minAbsX);
		//Calculate right angle triangle
		double ah = Math.sqrt(poi.distance*poi.distance - xAbs*xAbs);
		//Compute angle
		poi.screenX = xAbs/(tanAOV*ah);

		//check if it should be to the left or to the right - use X componant only
		if(xComp > minAbsX){
			poi.leftOrRight = 1;
		}
		else{
			poi.leftOrRight = 0;
		}
	}

	private void computeVerticalDisplay(POI poi) {
		if(allowInclination){
			//Translate into screen coordinates if the inclination is available

			//If available, compute the position
			if(inclination>=0){
				// An inclination of 90 gives 0 (center), 45 gives 1, and 0 gives 2. A negative
				// inclination is pinned to 2.
				poi.screenY = (90-inclination)/45f;
			}
			else{
				poi.screenY = 2;
			}
		}
	}


	private void initializePOI(ArrayList<? extends POI> values) {
		// add the POI to the list & get the maximum distance
		// with the user position
		pois = values;
		int maxDistance = 0;
		for(POI poi : pois){
			maxDistance = Math.max(maxDistance,poi.distance);
			poi.ar = this;
		}
		// The POI views are built on the handler's thread. The surface is updated right away, so
		// onResume must have run before this, otherwise surface is null.
		mainHandler.post(updatePOILayout);
		surface.updatePOIs(pois);
	}

	private void saveAndComputeOrientation(float[] values) {
		// Four samples are summed. The fifth call evaluates the batch instead of adding its own
		// reading, so that reading is dropped.
		if(averager<numberOfAverageIteration){
			//Accumulate the angle and the inclination
			int sample = ((int)values[0] + 90)%360;
			if(averager > 0){
				//Keep the sample on the same side of the wrap as the running sum
				int mean = angleAverager/averager;
				// Unwraps across 0/360: with mean 350 and sample 5, the sample becomes 365, so the
				// average stays near 357 instead of 177.
				if(sample - mean > 180){
					sample -= 360;
				}
				else if(mean - sample > 180){
					sample += 360;
				}
			}
			angleAverager+=sample;
			inclinationAverager += (int)values[2];
			averager++;
		}
		else{
			averager = 0;

			//Average the inclination by dividing the average angle
			futureInclination = inclinationAverager/numberOfAverageIteration;
			//Check the difference between the new angle and the old
			int diff = Math.abs(futureInclination-inclination);
			//Check if the value is valid or if the value should be skipped
			if(diff<=90 && !oneInclinationValueSkipped){
				oneInclinationValueSkipped = true;
			}
			else{
				oneInclinationValueSkipped = false;
				diff = Math.abs(futureInclination-inclination);
				//If the inclination changed by at least 4 degrees, update it
				if(diff>=4){
					inclination = futureInclination;
					canComputeDisplay = true;
				}
				futureInclination = 0;
			}
			//Average the angle by dividing the average angle
			futureAngle = ((angleAverager/numberOfAverageIteration)%360 + 360)%360;
			//Check the difference between the new angle and the old
			int diffA = Math.abs(futureAngle-angleFromNorth);
			//Check if the value is valid or if the value should be skipped
			if(diffA<=90 && !oneAngleValueSkipped){
				oneAngleValueSkipped = true;
			}
			else{
				oneAngleValueSkipped = false;
				diffA = Math.abs(futureAngle-angleFromNorth);
				//If the angle changed by at least 3 degrees, update it
				if(diffA>=3){
					canComputeDisplay = true;
					angleFromNorth = futureAngle;
					if(radar != null)
						radar.anglefromNorth = angleFromNorth;
				}
				futureAngle = 0;
			}
			angleAverager = 0;
			inclinationAverager =0;
		}
		if(canComputeDisplay){
			canComputeDisplay = false;
			computeDisplay();
		}
	}

	/**
	 * check if the POIs can be displayed and then update them
	 */
	private void updateDataLocation(){
		try {
			//Update POI location
			for(POI poi : pois){
				poi.displayer.updateLayoutForDistance();
			}
			//Update POI calculation
			computeDisplay();
		} catch (Exception e) {
			Log.e(e);
		}
	}




	//OTHER METHODS________________________________________________

	public int computeHorizontalPosition(POI poi){
		// leftOrRight 0 places the POI left of center. With halfWidth 960 and screenX 0.5, the
		// result is 480, or 1440 on the right.
		return (int) (poi.leftOrRight==0 ? halfWidth-(halfWidth*poi.screenX) : halfWidth+(halfWidth*poi.screenX));
	}

	public int computeVerticalPosition(POI poi){
		// The accelerometer's z sign, stored in above, decides whether screenY moves the POI below
		// or above the center.
		return allowInclination ? (int) (above ? halfHeight+(halfHeight*poi.screenY) : halfHeight-(halfHeight*poi.screenY)) : halfHeight;
	}

	public void doRadar() {
		if(!radar.sonarEnable) {
			radar.enableSonar();
		}
	}

	public void lockNotification(POI poi) {
		Toast.makeText(fragment.getEIActivity(), poi.getLockText(fragment.getEIActivity()), Toast.LENGTH_LONG).show();
    }




	// RUNNABLES______________________________________________________

	// Update the POI Layouts
	private final Runnable updatePOILayout = new Runnable(){
		@Override
		public void run() {
			for(POI poi : pois){
				AR.this.addPOIToDisplay(poi);
			}
			try {
				updateDataLocation();
			} catch (Exception e) {
				Log.v("Unable to update POI data location.");
			}
		}
	};




	// METHODS FOR AR CONTROL________________________________________________

	public void lockPoi(POI poi) {
		if(radar != null)
			radar.focusedPOI = poi;
		this.focusedPOI = poi;
		isAPoiLocked = true;
		lockNotification(poi);
	}


	public void onLocationChanged(Location location) {
		if(location.hasAccuracy()){
			localisationAccuracy = (int) location.getAccuracy();
			POIUtils.updateUserLocation(location);
			// The surface must already exist, so onResume has to run first. Readings without an
			// accuracy are ignored.
			surface.updatePOIs(pois);
			radar.updatePOIs(pois);
			Log.d("Received location accuracy = " + localisationAccuracy);
			if(localisationAccuracy <= locationAccuracyThreshold ){
				Log.d("Accuracy is good.");
				// onARLocalised fires only when the accuracy goes from bad to good, not on every
				// good fix.
				if(!isLocalised){
					listener.onARLocalised();
					isLocalised = true;
				}
				if(pois != null && ! pois.isEmpty()){
					updateDataLocation();
				}
			}
			else{
				Log.d("Accuracy is bad.");
				isLocalised = false;
			}
		}
	}

	public void onLowFPS() {
		if(!userAlreadyWarned){
			fragment.onLowFPS();
			userAlreadyWarned = true;
		}
	}

	public void onPause(EIARFragment fragment) {
		surface.onPause();
		if(cameraView != null){
			cameraView.releaseCamera();
		}
		// Puts back the view that onResume saved before it replaced the content.
		fragment.getEIActivity().setContentView(currentActivityView);
	}

	public void onResume(EIARFragment fragment) {
		// The first child of the current view is kept so onPause can restore it.
		currentActivityView = ((ViewGroup) fragment.getEIActivity().getView()).getChildAt(0);
		surface=new SurfacePOI(fragment,this);
		// A SurfaceView's Z order only applies if it is set before the view is attached, so these
		// calls come before setContentView and addContentView.
		EIReflect.setZOrderMediaOverlay(true, surface);
		cameraView = new Camera2Preview(fragment);
		EIReflect.setZOrderMediaOverlay(false, cameraView);
		fragment.getEIActivity().setContentView(cameraView);
		fragment.getEIActivity().addContentView(surface,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		surface.setKeepScreenOn(true);
	}


	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){
			saveAndComputeOrientation(event.values);
		}
		else if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			if(event.values[2] > 0){
				above = false;
			}
			else{
				above = true;
			}
		}
	}

	public void unlockNotification() {
		Toast.makeText(fragment.getEIActivity(), unlockNotification, Toast.LENGTH_LONG).show();
	}

	public void updatePOIs(ArrayList<? extends POI> pois) {
		//Unlock any POI
		isAPoiLocked = false;
		//Add all the POIs
		initializePOI(pois);
		if(radar != null){
			radar.pois = pois;
		}
	}

}
