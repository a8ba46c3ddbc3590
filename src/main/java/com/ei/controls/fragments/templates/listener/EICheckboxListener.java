package com.ei.controls.fragments.templates.listener;

import android.widget.CompoundButton;

/**
 * Adds no methods to CompoundButton.OnCheckedChangeListener.
 */
public interface EICheckboxListener extends CompoundButton.OnCheckedChangeListener
{
    // this is just an alias for CompoundButton.OnCheckedChangeListener
}
