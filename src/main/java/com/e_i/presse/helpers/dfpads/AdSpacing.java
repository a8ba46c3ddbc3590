/*
 * Decides which list positions get a DFP or Taboola ad, and how many items separate ads in rich
 * content and live lists. Each ad type has a fixed table for the first slots. Past the table's
 * last entry, a slot repeats every 15 positions. The Context constructor scales live spacing to
 * the screen size, and every field is final, so an instance never changes after construction.
 */
package com.e_i.presse.helpers.dfpads;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.e_i.presse.R;

import java.util.Arrays;
import java.util.List;

public class AdSpacing {

    private final int adSpacingInRichContent;
    private final int adSpacingInLive;

    private final int lastTaboolaPosition;
    private final int lastDfpPosition;

    private final static int DEFAULT_RICH_CONTENT_SPACING = 4;
    private final static int DEFAULT_LIVE_SPACING = 8;

    private final static int TABOOLA_SPACING = 15;
    private final static int DFP_SPACING = 15;

    /**
     * Both tables are in ascending order, so the last element is the largest and marks where the
     * repeating rule takes over.
     */
    private final static List<Integer> TABOOLA_POSITIONS = Arrays.asList(5, 20, 37, 50, 64);
    private final static List<Integer> DFP_POSITIONS = Arrays.asList(3, 11, 18, 27, 35, 41, 48, 55, 62);

    public AdSpacing() {
        this.adSpacingInRichContent = DEFAULT_RICH_CONTENT_SPACING;
        this.adSpacingInLive = DEFAULT_LIVE_SPACING;

        // Defines the last position taboola and dfp
        this.lastTaboolaPosition = AdSpacing.TABOOLA_POSITIONS.get(AdSpacing.TABOOLA_POSITIONS.size() - 1);
       this.lastDfpPosition = AdSpacing.DFP_POSITIONS.get(AdSpacing.DFP_POSITIONS.size() - 1);
    }

    public boolean mustInsertDfpAd(final int itemPosition) {
        if (DFP_POSITIONS.contains(itemPosition)) {
            return true;
        }else if (itemPosition > this.lastDfpPosition) {
            // Counts from the last table slot: with 62 as the last entry, position 77 gives
            // (77-62)%15 = 0 and gets an ad, while 70 gives 8 and does not.
            return (itemPosition - this.lastDfpPosition) % AdSpacing.DFP_SPACING == 0;
        }else {
            // Positions at or below the last entry that are not in the table, such as 4, never get
            // a DFP ad.
            return false;
        }
    }

    public boolean mustInsertTaboolAd(final int itemPosition) {
        if (TABOOLA_POSITIONS.contains(itemPosition)) {
            return true;
        }else if (itemPosition > this.lastTaboolaPosition) {
            // With 64 as the last entry, position 79 gives (79-64)%15 = 0 and gets an ad, and
            // position 94 is the next one.
            return (itemPosition - this.lastTaboolaPosition) % AdSpacing.TABOOLA_SPACING == 0;
        }else {
            return false;
        }
    }

    public AdSpacing(@NonNull Context context){
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Using the larger side makes the result the same in portrait and landscape.
        int deviceLargestDimension = Math.max(configuration.screenHeightDp,configuration.screenWidthDp);

        this.adSpacingInRichContent = DEFAULT_RICH_CONTENT_SPACING;

        // The rich content default of 4 is passed as the number of ads per screen, and the live
        // default of 8 is the fallback when any input is not positive.
        this.adSpacingInLive = calculateSpacing(deviceLargestDimension, resources.getInteger(R.integer.live_item_size),DEFAULT_RICH_CONTENT_SPACING, DEFAULT_LIVE_SPACING);

        // Defines the last position taboola and dfp
        this.lastTaboolaPosition = AdSpacing.TABOOLA_POSITIONS.get(AdSpacing.TABOOLA_POSITIONS.size() - 1);
        this.lastDfpPosition = AdSpacing.DFP_POSITIONS.get(AdSpacing.DFP_POSITIONS.size() - 1);
    }

    private static int calculateSpacing(int deviceLargestDimension, int elementSize, int maxAdByScreen, int defaultValue) {
        if (deviceLargestDimension > 0 && elementSize > 0 && maxAdByScreen > 0){
            // Integer division truncates: an 800 dp screen with 100 dp items gives 8 items, times
            // 4 gives 32. An item larger than the screen gives 0, so the spacing becomes 0.
            int elementByScreen = deviceLargestDimension/ elementSize;
            return maxAdByScreen * elementByScreen;
        }else {
            // Reached whenever any of the three inputs is zero or negative.
            return defaultValue;
        }
    }

    public int getAdSpacingInLive() {
        return this.adSpacingInLive;
    }

    public int getAdSpacingInRichContent() {
        return this.adSpacingInRichContent;
    }
}
