package com.ei.location.bo;

import android.content.Context;

import com.ei.ar.AR;
import com.ei.ar.EIPOIGUI;
import com.ei.ar.POIGUI;
import com.ei.controls.fragments.templates.EIARFragment;

import java.io.Serializable;

/**
 * Point of Interest.
 * The constructor requires a double latitude and longitude.
 */
public abstract class POI implements Comparable<POI>, Serializable {
 public static final int LEFT = 0;
 public static final int RIGHT = 1;

 public static final int BEFORE = 0;
 public static final int BEHIND = 1;

 //description
 public String description;
 public String adresse;
 public String ville;
 public String subDescription;

 //gps degree coordinate
 public double degLatitude;
 public double degLongitude;

 //long mapped coordinate
 public int latitude = 0;
 public int longitude = 0;

 //(x,y) current distance system
 public int projectedX = 0;
 public int projectedY = 0;
 public int distance = 0;

 //(x,y) current screen system
 public double screenX = 0;
 public float screenY = 0;

 //boolean
 public boolean isDisplayable = false;
 /**
  * Default BEHIND until a caller marks the point as in front.
  */
 public boolean isBehindCloserPOI = true;
 //0- left (~<180), 1- right(~>180)
 public int leftOrRight = LEFT;
 //0- before, 1- behind (obstructed)
 public int beforeOrBehind = BEHIND;

 public boolean isBalloonSelected = false;

 /**
  * Transient fields are null after deserialization, so createGUI must be called again.
  */
 public transient POIGUI displayer;

 public transient AR ar;

    /**
 * Instanciates a new Point of Interest.
 * The constructor requires a double latitude and longitude.
 */
    public POI(double iDegLatitude, double iDegLongitude, String iDescription) {
  degLatitude = iDegLatitude;
  degLongitude = iDegLongitude;
  
  description = iDescription;
 }

    @Override
    public int compareTo(POI poi) {
        // we order distance from farest to closest, with the hightest
        // priority to the closest
        if (this.distance == poi.distance)
            return 0;
        else if (this.distance < poi.distance)
            return 1;
        else
            return -1;
    }

    public String getFullAddress() {
        // A null field appears as the text "null".
        return adresse + "\n" + ville;
    }

    public abstract String getLockText(Context context);

    public void createGUI(EIARFragment ar) {
        displayer = new EIPOIGUI(ar, this);
    }

}
