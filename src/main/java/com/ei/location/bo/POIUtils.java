package com.ei.location.bo;

import android.location.Location;

import com.ei.EIApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Utilities used to compute distance between points and append distance to
 * their respective POI.
 */

public class POIUtils {
    /**
     * Static shared state; every method reads and writes these same lists and user.
     */
    private static POIUser user;
    private static ArrayList<POI> pois;
    private static ArrayList<POI> reversePOIs;

    // conversion factors
    public static int accuracy = 1000000;
    public static int degreeOfLatitude = 110775;
    /**
     * Zero until initializeDegreeOfLongitude runs. It depends on the user latitude at that moment.
     */
    public static int degreeOfLongitude;

    /* Update (=load) the current point of interest list */
    public static void updatePOIs(ArrayList newPois) {
        pois = newPois;
    }


/**********************************************
 * Compute part
 **********************************************/

    /**
     * Calculate distance between the two given coordinates.
     * The algorithm is a Cartesian calculation, not a Great circle distance, but
     * is logically suitable for this use.
     */
    public static int distanceBetweenPoints(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        // TODO:
        // there is actually a problem with the computation of degreeOfLongitude,
        // it is a value possibly different for each user. So when we compare
        // the 2 points, it is possible that 2 users that aren't at the same
        // location will have different degray value than they should... this is
        // only a bug if the algorithm to convert gps coordinates to the x,y
        // plane on the mobile phone changes, but it still should be fixed

        int convertedLatitudeA = updateConvertFromGPSToXY((int) (latitudeA * accuracy), true);
        int convertedLongitudeA = updateConvertFromGPSToXY((int) (longitudeA * accuracy), false);
        int convertedLatitudeB = updateConvertFromGPSToXY((int) (latitudeB * accuracy), true);
        int convertedLongitudeB = updateConvertFromGPSToXY((int) (longitudeB * accuracy), false);
        // The int subtraction is widened to long so that X * X and Y * Y cannot overflow.
        long X = (convertedLongitudeA - convertedLongitudeB);
        long Y = (convertedLatitudeA - convertedLatitudeB);
        //we return a cartesian distance calcul
        return (int) Math.sqrt(X * X + Y * Y);
    }

    public static float distanceBetweenPointsLocation(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        float[] resultArray = new float[1];
        // Ellipsoidal distance in metres computed by Android. It does not depend on any state kept
        // here.
        android.location.Location.distanceBetween(latitudeA, longitudeA, latitudeB, longitudeB, resultArray);
        return resultArray[0];
    }

    /**
     * Convert GPS coordinate to (x,y) cartesian plane.
     */
    private static int updateConvertFromGPSToXY(int degree, boolean isLatitude) {
        if (isLatitude) {
            return (int) (degree * ((double) degreeOfLatitude / (double) accuracy));
        } else {
            return (int) (degree * ((double) degreeOfLongitude / (double) accuracy));
        }
    }

    /* Returns POIs instance */
    public static ArrayList<POI> getPOIsInstance() {
        if (pois == null) {
            pois = new ArrayList<POI>();
        }
        return pois;
    }

    /**
     * Returns a shallow copy sorted closest first; pois keeps its own order. When pois is null the
     * previous copy is returned, or null if none was ever built.
     */
    public static ArrayList<POI> getReversePOIsInstance() {
        if (pois != null) {
            reversePOIs = (ArrayList<POI>) pois.clone();
            Collections.sort(reversePOIs, Collections.reverseOrder());
        }
        return reversePOIs;
    }

    /* Returns an instance of POIUser */
    public static POIUser getUserInstance() {
        if (user == null) {
            user = new POIUser();
        }
        return user;
    }


    /**********************************************
     * Update methods
     * (called whenever the reference location changes)
     **********************************************/


    /**
     * Initialize calculation value used to calculate distance.
     */
    private static void initializeDegreeOfLongitude() {
        //Note: the following are not optimized for computing.
        degreeOfLongitude =
                (int) ((111.41288
                        * Math.cos(Math.toRadians(user.currentDegLatitude))
                        - 0.0935
                        * Math.cos(Math.toRadians(3 * user.currentDegLatitude))
                        + 0.00012
                        * Math.cos(Math.toRadians(5 * user.currentDegLatitude)))
                        * 1000);
    }

    private static void initializeProjectedPOIsCoordinates() {
        for (POI poi : pois) {
            poi.projectedY = updateConvertFromGPSToXY(poi.latitude, true);
            poi.projectedX = updateConvertFromGPSToXY(poi.longitude, false);
        }
    }

    /**
     * Update POIs distances from user.
     */
    private static void updateDistanceFromUserToPoints() {
        for (POI POI : pois) {
            // One factor is cast to long so the product does not overflow an int. Without the
            // cast, overflow starts once a difference passes 46340.
            POI.distance = (int) Math.sqrt(
                    (user.currentLocationX - POI.projectedX) * (long) (user.currentLocationX - POI.projectedX) +
                            (user.currentLocationY - POI.projectedY) * (long) (user.currentLocationY - POI.projectedY));
        }
    }

    /* Update the POIUser values when its location has changed */
    private static void updateUser() {
        user = getUserInstance();
        user.currentLatitude = (int) (user.currentDegLatitude * accuracy);
        user.currentLongitude = (int) (user.currentDegLongitude * accuracy);
        user.currentLocationX = updateConvertFromGPSToXY(user.currentLongitude, false);
        user.currentLocationY = updateConvertFromGPSToXY(user.currentLatitude, true);
    }

    /**
     * Update function used every time the user change location.
     */
    public static void updateUserLocation(Location userUpdatedLocation) {
        user = getUserInstance();
        if (userUpdatedLocation != null) {
            //We renew the user location
            user.currentLocation = userUpdatedLocation;
            user.currentDegLatitude = userUpdatedLocation.getLatitude();
            user.currentDegLongitude = userUpdatedLocation.getLongitude();

            //We calculate the current user position
            updateUser();

            //We re-place the POI
            if (pois != null && !pois.isEmpty()) {
                updateDistanceFromUserToPoints();
                // Orders pois farthest first, following POI.compareTo.
                Collections.sort(pois);
            }
        }
    }

    /**
     * Runs a full initialization first so the user position and degreeOfLongitude are current. The
     * given list is then projected independently of pois.
     */
    public static void updateDistanceFromUserToPoints(ArrayList<? extends POI> listOfPOIs) {
        updateAndInitializeFromScratch();

        for (POI POI : listOfPOIs) {
            //Calculate POI location
            int lat = POI.latitude = (int) (POI.degLatitude * accuracy);
            int longit = POI.longitude = (int) (POI.degLongitude * accuracy);
            POI.projectedY = updateConvertFromGPSToXY(lat, true);
            POI.projectedX = updateConvertFromGPSToXY(longit, false);

            //Calculate POI distance
            POI.distance = (int) Math.sqrt(
                    (user.currentLocationX - POI.projectedX) * (long) (user.currentLocationX - POI.projectedX) +
                            (user.currentLocationY - POI.projectedY) * (long) (user.currentLocationY - POI.projectedY));

        }
    }

    /**
     * apply all the functions when a POI has been modified, or add to the POIs.
     */
    public static void updateAndInitializeFromScratch() {
        // update user
        user = getUserInstance();

        //We calculate the convert factor for this zone in degree
        initializeDegreeOfLongitude();

        //We create the POIs if they are not already created
        if (pois != null) {
            //We calculate POIs raw coordinate
            convertCoordinatesToInt();

            //We calculate POIs projected XY position (disregarding user)
            initializeProjectedPOIsCoordinates();
        }

        // convert to our plane
        user.currentLatitude = (int) (user.currentDegLatitude * accuracy);
        user.currentLongitude = (int) (user.currentDegLongitude * accuracy);
        user.currentLocationX = updateConvertFromGPSToXY(user.currentLongitude, false);
        user.currentLocationY = updateConvertFromGPSToXY(user.currentLatitude, true);

        if (pois != null) {
            updateDistanceFromUserToPoints();
        }
    }

    private static void convertCoordinatesToInt() {
        for (POI poi : pois) {
            //Calculating POI coordinates
            poi.latitude = (int) (poi.degLatitude * accuracy);
            poi.longitude = (int) (poi.degLongitude * accuracy);
        }
    }

    /**
     * Fills only the integer coordinates. Projections, distances and the user X/Y stay unchanged.
     */
    public static void updateAndInitializeFromScratchWithNoAR() {
        // update user
        user = getUserInstance();
        user.currentLatitude = (int) (user.currentDegLatitude * accuracy);
        user.currentLongitude = (int) (user.currentDegLongitude * accuracy);
        convertCoordinatesToInt();
    }

/*********************************************
* Utils
*********************************************/

    public static String smartDistanceText(int distance, String meterUnitText, String kiloMeterUnitText, String separator, String lowDistanceText, String distanceStart) {
        StringBuilder strBuilder = new StringBuilder();
        // Under 100 gives only "< " plus lowDistanceText. Under 1000, metres are rounded down to a
        // multiple of 25: 437 gives 425. Otherwise kilometres are truncated to one decimal: 1549
        // gives 1.5.
        if (distance < 100) {
            strBuilder.append("< ");
            strBuilder.append(lowDistanceText);
        } else if (distance < 1000) {
            strBuilder.append(distanceStart);
            strBuilder.append(" ");
            strBuilder.append((distance / 25) * 25);
            strBuilder.append(meterUnitText);
        } else {
            strBuilder.append(distanceStart);
            strBuilder.append(" ");
            strBuilder.append((float) (distance / 100) / 10);

            strBuilder.append(kiloMeterUnitText);
        }

        // Every "." in the whole text is replaced, including any inside the passed unit or label
        // texts.
        return strBuilder.toString().replace(".", separator);
    }

    public static String distanceText(int distance, String meter, String kilometer) {
        final NumberFormat nf = NumberFormat.getNumberInstance(EIApplication.getLocale());
        final StringBuilder strBuilder = new StringBuilder();
        // Below 1000, whole metres; otherwise kilometres with two decimals in the app locale: 1549
        // gives 1.55, or 1,55 where comma is the decimal sign.
        if (distance < 1000) {
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(0);
            strBuilder.append(nf.format(distance));
            strBuilder.append(" ");
            strBuilder.append(meter);
        } else {
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            strBuilder.append(nf.format((double) distance / 1000D));
            strBuilder.append(" ");
            strBuilder.append(kilometer);
        }
        return strBuilder.toString();
    }

}
