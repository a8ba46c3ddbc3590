// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus (play-services-ads is not served here).
package com.google.android.gms.ads.initialization;

/** The status handed to {@link OnInitializationCompleteListener}; the stand-in has no mediation adapters to report on. */
public final class InitializationStatus {
}
