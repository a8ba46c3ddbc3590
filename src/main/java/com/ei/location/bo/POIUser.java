package com.ei.location.bo;

import android.location.Location;

/**
 * Shared user position used by POIUtils. currentLatitude and currentLongitude are degrees ×
 * 1,000,000. currentLocationX comes from the longitude and currentLocationY from the latitude.
 */
public class POIUser {
 /* User Location */
 public Location currentLocation;

 //gps degree coordinate
 public double currentDegLatitude;
 public double currentDegLongitude;

 //long mapped coordinate
 public int currentLatitude;
 public int currentLongitude;

 //(x,y) current distance system
 public int currentLocationX;
 public int currentLocationY;
}
