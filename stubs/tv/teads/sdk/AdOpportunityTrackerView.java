// Stand-in for Teads' tv.teads.sdk.AdOpportunityTrackerView (the Teads SDK is not served here).
package tv.teads.sdk;

import android.content.Context;
import android.view.View;

/** The view Teads hands out to track an ad opportunity; it shows nothing. */
public class AdOpportunityTrackerView extends View {

    public AdOpportunityTrackerView(Context context) {
        super(context);
    }
}
