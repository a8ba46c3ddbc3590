/*
 * Holds what a single ad request needs: the full ad unit path, allowed sizes, a custom targeting
 * bundle, a location and two optional page URLs. The public constructor fills the location from
 * SessionData's last known location, then delegates to the private one. AdUtils.getAdRequest reads
 * these getters to build the request.
 */
package com.e_i.presse.helpers.dfpads;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.e_i.presse.SessionData;
import com.e_i.presse.core.utils.StringUtils;
import com.google.android.gms.ads.AdSize;

public class AdTargeting {

    private final Bundle customTargeting;
    private final Location location;
    private final String contentUrl;
    private final Uri absoluteUrl;
    private final String adUnit;
    private final AdSize[] adSizes;

    /**
     * Package-private targeting keys, so AdUtils in the same package can use DFP_ENV directly.
     */
    static final String DFP_ENV = "env";
    static final String APP_VERSION_KEY = "appver";
    static final String COMPONENT_KEY = "cp";
    static final String CONTENT_TYPE_KEY = "ct";
    static final String KEYWORD_KEY = "k";
    static final String POSITION_KEY = "p";
    static final String RANK_KEY = "r";
    static final String SECTION_KEY = "s";
    static final String VIEWING_MODE_KEY = "vm";

    public AdTargeting(final String adUnit, final String partialAdUnit, final AdSize[] adSizes, final Bundle customTargeting, @Nullable final String contentUrl, @Nullable final Uri absoluteUrl) {
        this(adUnit, partialAdUnit, adSizes, customTargeting, SessionData.getLastKnownLocation(), contentUrl, absoluteUrl);
    }

    private AdTargeting(final String adUnit, final String partialAdUnit, final AdSize[] adSizes, final Bundle customTargeting, final Location location, @Nullable final String contentUrl, @Nullable final Uri absoluteUrl) {
        // The partial unit is appended after a slash only when it is non-empty, so "app" with
        // "sports" gives "app/sports", and "app" with an empty part stays "app".
        this.adUnit = adUnit+ (!StringUtils.isEmpty(partialAdUnit) ? ("/"+partialAdUnit) : "");
        this.adSizes = adSizes;
        // The bundle is kept by reference, so later changes by the caller show up in the request.
        this.customTargeting = customTargeting;
        this.location = location;
        this.contentUrl = contentUrl;
        this.absoluteUrl = absoluteUrl;
    }

    public String getAppVersion() {
        String appVersion = "";
        // If the bundle is null, the call throws inside the try and the empty default is returned
        // instead.
        try {
            appVersion = this.customTargeting.getString(APP_VERSION_KEY,"");
        }catch(Exception ignored) {}

        return appVersion;
    }

    @Nullable
    public Uri getAbsoluteUrl() {
        return absoluteUrl;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public String getAdUnit() {
        return adUnit;
    }


    @Nullable
    public String getContentUrl() {
        return contentUrl;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public Location getLocation() {
        return location;
    }

}
