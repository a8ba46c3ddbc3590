package com.ei.controls.fragments.templates.listener;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This listener is used in seekbars to handle both Seekbar and TextView update.
 */
public interface EISeekbarListener extends SeekBar.OnSeekBarChangeListener
{
    /**
     * This method should return a custom string for the seekbar Update.
     *
     * @param seekBar  the seekbar modified
     * @param progress the seekbar current state
     * @return the text to display for this progress
     */
    String textForSeekbarProgress(SeekBar seekBar, int progress);

    /**
     * Provides the TextView to update for the given seekbar.
     *
     * @param seekBar the seekbar involved
     */
    TextView textViewForSeekbar(SeekBar seekBar);
}
