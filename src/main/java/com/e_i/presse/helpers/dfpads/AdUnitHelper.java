/*
 * Builds, on first use, a static map from edition section names to the partial ad unit names that
 * replace them. AdUtils.getActualPartialAdUnit looks sections up here, and any section not in the
 * map is used unchanged.
 */
package com.e_i.presse.helpers.dfpads;

import java.util.HashMap;

class AdUnitHelper {

    private static HashMap<String, String> adUnits;

    public static HashMap<String, String> getAdUnitMap() {
        // The first call fills the map, and later calls return that same instance.
        if (adUnits == null) {
            adUnits = new HashMap<String, String>();
            adUnits.put("edition-metz-et-agglomeration", "edition-de-metz-ville");
            adUnits.put("edition-thionville-hayange", "edition-de-thionville-hayange");
            adUnits.put("edition-forbach", "edition-de-forbach");
            adUnits.put("edition-saint-avold-creutzwald", "edition-de-saint-avold-creutzwald");
            adUnits.put("edition-sarreguemines-bitche", "edition-de-sarreguemines-bitche");
            adUnits.put("edition-sarrebourg-chateau-salins", "edition-de-sarrebourg-chateau-salins");
            adUnits.put("edition-briey", "edition-de-briey");
            adUnits.put("edition-longwy", "edition-de-longwy");
        }
        return adUnits;
    }

    public AdUnitHelper() {}

}
