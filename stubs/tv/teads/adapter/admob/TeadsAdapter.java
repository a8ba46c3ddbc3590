// Stand-in for Teads' tv.teads.adapter.admob.TeadsAdapter, its Google Mobile Ads mediation adapter (not served here).
package tv.teads.adapter.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/** The adapter class whose network extras carry the TeadsMediationSettings bundle; the stand-in serves no ads. */
public final class TeadsAdapter implements MediationExtrasReceiver {
}
