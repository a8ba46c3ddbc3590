// Stand-in for Teads' tv.teads.sdk.mediation.TeadsAdapterListener (the Teads SDK is not served here).
package tv.teads.sdk.mediation;

import tv.teads.sdk.AdOpportunityTrackerView;
import tv.teads.sdk.AdRatio;

/** Told by the Teads adapter about the ad it renders in a mediated slot. */
public interface TeadsAdapterListener {

    void onRatioUpdated(AdRatio adRatio);

    void adOpportunityTrackerView(AdOpportunityTrackerView adOpportunityTrackerView);
}
