// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationAdRequest (play-services-ads is not served here).
package com.google.android.gms.ads.mediation;

import java.util.Set;

/** The request a mediation adapter receives. */
public interface MediationAdRequest {

    Set<String> getKeywords();
}
