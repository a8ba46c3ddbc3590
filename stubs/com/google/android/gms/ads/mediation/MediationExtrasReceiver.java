// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationExtrasReceiver (play-services-ads is not served here).
package com.google.android.gms.ads.mediation;

/** A mediation adapter that accepts network extras (see AdManagerAdRequest.Builder.addNetworkExtrasBundle). */
public interface MediationExtrasReceiver {
}
