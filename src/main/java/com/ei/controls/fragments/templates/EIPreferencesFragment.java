/*
 * Shows preference items in a recycler list and writes the user's edits back to the preferences
 * store. Whenever items are replaced, each seekbar item gets its minimum, maximum, step and
 * current value read from preferences, with the integer resource of the same key as default. Every
 * cell except section cells must implement EIPreferencesCell, and its checkbox and seekbar
 * listeners store the new value and then call preferenceWasClicked. A row click on a checkbox item
 * toggles the checkbox, so it goes through that same listener.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.preferences.NullPreferencesException;
import com.ei.preferences.bo.EICheckboxPreferencesItem;
import com.ei.preferences.bo.EIPreferencesItem;
import com.ei.preferences.bo.EISeekBarPreferencesItem;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Define simple view for displaying and editing preferences.
 *
 */

public abstract class EIPreferencesFragment extends EIRecyclerFragmentTemplate {

    /**
     * Contract for preference cells; either getter may return null, and then no listener is
     * attached for that control.
     */
    public interface EIPreferencesCell {

        public CompoundButton getCheckbox();

        public SeekBar getSeekbar();

        public void onSeekbarProgressChanged();

    }

    /**
     * Suffixes appended to a seekbar preference name to build the keys of its bounds and step,
     * e.g. name "volume" gives "volume_MIN".
     */
    private static final String seekbarMin = "_MIN";
    private static final String seekbarMax = "_MAX";
    private static final String seekbarStep = "_STEP";

    /**
     * Get all the preferences item to display
     *
     */

    public abstract ArrayList<? extends RecyclerItem> getPreferencesItems();

    /**
     * Function called when a preference item was clicked.
     *
     * @param clickedItem
     *            the clicked preference item
     */

    public abstract void preferenceWasClicked(EIPreferencesItem clickedItem);

    /**
     * Only seekbar items are changed; other items keep their own state. Runs before the adapter
     * receives the items, so cells bind already configured values.
     */
    private void configurePreferences(ArrayList<RecyclerItem> items) {

        Log.v("Configuring preferences.");

        for (RecyclerItem item : items) {

            if (item.getRepresentedObject() instanceof EISeekBarPreferencesItem) {
                EISeekBarPreferencesItem seekbarPreference = (EISeekBarPreferencesItem) item.getRepresentedObject();
                seekbarPreference.setMinSeekbarValue(getIntegerValueForKey(seekbarPreference.getPreferenceName(),
                        seekbarMin));
                seekbarPreference.setMaxSeekbarValue(getIntegerValueForKey(seekbarPreference.getPreferenceName(),
                        seekbarMax));
                seekbarPreference.setStepSeekbarValue(getIntegerValueForKey(seekbarPreference.getPreferenceName(),
                        seekbarStep));
                seekbarPreference.setCurrentSeekbarValue(getIntegerValueForKey(seekbarPreference.getPreferenceName()));
            }

        }

    }

    private int getIntegerValueForKey(String key) {
        return getIntegerValueForKey(key, null);
    }

    /**
     * Builds the key as name plus suffix when a suffix is given; returns 0 when the preferences
     * object is unavailable.
     */
    private int getIntegerValueForKey(String key, String suffix) {
        try {

            String realKey = suffix != null ? key + suffix : key;

            // The integer resource with the same name is the default value
            int resourcesValue = ResourcesUtils.getInteger(EIApplication.getResourcesContext(), realKey);

            // The resource value is passed as the default for retrieveObject, so an unset key can
            // still yield the resource integer.
            return (Integer) getPreferences().retrieveObject(realKey, TypeToken.get(Integer.class), resourcesValue);
        }
        catch (NullPreferencesException e) {
            Log.d("Preferences object has been cleand");
        }

        return 0;

    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {

        // The cell comes from the subclass through getCellView in the parent template.
        final EIRecyclerCellView view = super.getCellViewInternal(viewType);

        // Only section cells (-1500) may skip the EIPreferencesCell contract
        if ((viewType != -1500) && !(view instanceof EIPreferencesCell)) {
            throw new RuntimeException("Preferences cell must conform to EIPreferencesCell");
        }

        // Listeners are attached once when the cell is created, so they read
        // view.getCurrentObject() at event time to reach the item the recycled cell currently
        // shows.
        if (view instanceof EIPreferencesCell) {

            final EIPreferencesCell preferencesCell = (EIPreferencesCell) view;

            if (preferencesCell.getCheckbox() != null) {
                preferencesCell.getCheckbox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (view.getCurrentObject() instanceof EICheckboxPreferencesItem) {

                            EICheckboxPreferencesItem checkboxPreference = (EICheckboxPreferencesItem) view.getCurrentObject();

                            // Only a change against the item's checked state is stored and
                            // reported, so setting the checkbox to the value it already represents
                            // does nothing.
                            if (checkboxPreference.isPreferencesChecked() != isChecked) {

                                setPreference(checkboxPreference.getPreferenceName(), isChecked);

                                preferenceWasClicked((EIPreferencesItem) view.getCurrentObject());

                            }

                        }
                        else {
                            preferenceWasClicked((EIPreferencesItem) view.getCurrentObject());
                        }

                    }
                });
            }

            if (preferencesCell.getSeekbar() != null) {
                preferencesCell.getSeekbar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        Object object = view.getCurrentObject();

                        if (object instanceof EIPreferencesItem) {

                            if (object instanceof EISeekBarPreferencesItem) {

                                EISeekBarPreferencesItem item = (EISeekBarPreferencesItem) object;

                                // Only drags by the user update and store the value; programmatic
                                // progress changes skip this block but still reach
                                // preferenceWasClicked below.
                                if (fromUser) {

                                    // Progress counts from the minimum, so the raw value is set
                                    // first for getSeekbarSteppedProgress to work on, then
                                    // replaced by the snapped value plus the minimum; e.g. minimum
                                    // 10 and progress 7 give a raw value of 17 before snapping.
                                    item.setCurrentSeekbarValue(progress + item.getMinSeekbarValue());

                                    int seekbarSteppedProgress = item.getSeekbarSteppedProgress();
                                    item.setCurrentSeekbarValue(seekbarSteppedProgress + item.getMinSeekbarValue());

                                    setPreference(item.getPreferenceName(), item.getCurrentSeekbarValue());

                                    // Lets the cell refresh its display after the stored value has
                                    // changed.
                                    preferencesCell.onSeekbarProgressChanged();

                                }

                            }

                            // Called for every progress change on a preference item, whether or
                            // not the user made it.
                            preferenceWasClicked((EIPreferencesItem) object);
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

        }

        return view;
    }

    @Override
    public void onItemClick(Object object, EIRecyclerViewHolder viewHolder, RecyclerItem item) {

        // Toggling the checkbox fires onCheckedChanged above, which stores and reports the change;
        // any other item is reported directly.
        if ((viewHolder.getCellView() instanceof EIPreferencesCell) && (object instanceof EICheckboxPreferencesItem)) {
            ((EIPreferencesCell) viewHolder.getCellView()).getCheckbox().
                    setChecked(!((EIPreferencesCell) viewHolder.getCellView()).getCheckbox().isChecked());
        }
        else {
            preferenceWasClicked((EIPreferencesItem) object);
        }

    }

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        // The raw cast is needed because getPreferencesItems returns a wildcard list; the
        // one-argument call reaches the override below with animation on, so configurePreferences
        // runs.
        replaceItems((ArrayList) getPreferencesItems());
    }

    @Override
    public void replaceItems(ArrayList<RecyclerItem> items, boolean animated) {
        // A null list skips configuration; the parent then clears the list.
        if (items != null) {
            configurePreferences(items);
        }
        super.replaceItems(items, animated);
    }

    /**
     * Permet de modifier une valeure dans les préférences de l'application.
     * De cette façon, il faut spécifier la clé pour une variable bolléenne
     *
     * @param key
     *            La clé
     * @param state
     *            la valeur du boléen
     */

    public void setPreference(String key, boolean state) {
        // When preferences are unavailable the failure is only logged and the value is not saved.
        try {
            getPreferences().storeObject(key, state);
            Log.v("Setting value " + state + " for key: " + key);
        }
        catch (NullPreferencesException e) {
            Log.d("Preferences object has been cleand");
        }
    }

    /**
     * Change a value preferences from a specific key. This method is used to store data about SeekBar
     * preferences.
     *
     * @param key
     *            The key of the preference to update.
     * @param value
     *            The new preference Value.
     */

    private void setPreference(String key, int value) {
        // Used by the seekbar listener to store the stepped value; failures are only logged.
        try {
            getPreferences().storeObject(key, value);
            Log.v("Setting value " + value + " for key: " + key);
        }
        catch (NullPreferencesException e) {
            Log.d("Preferences object has been cleand");
        }
    }

}
