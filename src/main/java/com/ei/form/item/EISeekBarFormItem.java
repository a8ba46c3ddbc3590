/*
 * Wraps an Android SeekBar as a form item whose value runs from a minimum to a maximum in fixed
 * steps. The SeekBar itself only knows progress 0..(max-min). The item registers itself as the
 * bar's only change listener and passes each callback on to its own list of SeekBar listeners. The
 * first of these is the inner updater, which turns progress into a stepped value and shows it in
 * the value TextView. Form item listeners are notified after the list, so they see the updated
 * value.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

import java.util.ArrayList;

public class EISeekBarFormItem extends EIGenericFormItem implements EIWidgetInterface<SeekBar>, EIFormItemEditableInterface, OnSeekBarChangeListener {

    private final SeekBar seekBar;
    private int stepSeekbarValue;
    private int minSeekbarValue;
    private int maxSeekbarValue;
    private int currentSeekbarValue;
    /**
     * Callbacks are forwarded in insertion order, and addSeekBarListener rejects duplicates.
     */
    private ArrayList<OnSeekBarChangeListener> seekBarListeners = new ArrayList<SeekBar.OnSeekBarChangeListener>();
    private final TextView valueTV;
    /**
     * When true, progress changes not made by the user, such as setProgress during a restore,
     * reach only the SeekBar listeners and not the form item listeners.
     */
    private boolean ignoreNoneUserUpdate = false;

    public EISeekBarFormItem(SeekBar seekBar, TextView title, TextView value,View container,int maxSeekbarValue,int minSeekbarValue,int stepSeekbarValue) {
        super(container,title );
        this.seekBar = seekBar;
        resetMinMaxStep(minSeekbarValue, maxSeekbarValue, stepSeekbarValue);
        valueTV = value;
        valueTV.setText(String.valueOf(getMinSeekbarValue()));
        // Added first so the stepped value is recomputed before any later listener or form
        // listener reads it.
        addSeekBarListener(new EISeekBarValuesUpdater());

        seekBar.setOnSeekBarChangeListener(this);
    }



    public void addSeekBarListener(OnSeekBarChangeListener listener){
        if(!getSeekBarListeners().contains(listener)){
            getSeekBarListeners().add(listener);
        }
    }

    /**
     * Rounds the current value down to a whole number of steps above the minimum and returns that
     * offset, so the step must be non-zero. With min 10, step 5 and current 23: (23-10)/5 = 2, so
     * 10 is returned.
     */
    public int getSeekbarSteppedProgress(){
        int seekbarValue = getCurrentSeekbarValue();

        int seekbarStep = getStepSeekbarValue();
        int seekbarMin = getMinSeekbarValue();
        int progress = (seekbarValue - seekbarMin) / seekbarStep;
        return progress * seekbarStep;
    }

    @Override
    public boolean isInError(){
        if(getWidget() instanceof EIStateErrorInterface){
            return ((EIStateErrorInterface)getWidget()).isInError();
        }
        else{
            return super.isInError();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for(SeekBar.OnSeekBarChangeListener listener : getSeekBarListeners()){
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
        // Form listeners get the stepped value, which the updater in the loop above has already
        // set.
        if(fromUser || !ignoreNoneUserUpdate){
            for(EIFormItemListener listener : getListeners()){
                listener.onItemValueChanged(getCurrentSeekbarValue());
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        for(SeekBar.OnSeekBarChangeListener listener : getSeekBarListeners()){
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        for(SeekBar.OnSeekBarChangeListener listener : getSeekBarListeners()){
            listener.onStopTrackingTouch(seekBar);
        }

    }

    public void resetMinMaxStep(int minSeekbarValue,int maxSeekbarValue, int stepSeekbarValue){
        setStepSeekbarValue(stepSeekbarValue);
        setMinSeekbarValue(minSeekbarValue);
        setMaxSeekbarValue(maxSeekbarValue);
        // The current value starts at 0, so during construction a minimum above 0 or a maximum
        // below 0 resets it to the minimum.
        if(getCurrentSeekbarValue() < minSeekbarValue || getCurrentSeekbarValue() > maxSeekbarValue){
            setCurrentSeekbarValue(minSeekbarValue);
        }
        // The bar's range is shifted to start at 0; with min 10 and max 50 the bar runs 0..40.
        seekBar.setMax(maxSeekbarValue-minSeekbarValue);
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if(getWidget() instanceof EIStateErrorInterface){
            ((EIStateErrorInterface)getWidget()).setInError(inError);
        }
    }

    @Override
    public SeekBar getWidget() {
        return seekBar;
    }

    public int getCurrentSeekbarValue() {
        return currentSeekbarValue;
    }

    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    public int getMinSeekbarValue() {
        return minSeekbarValue;
    }

    @Override
    public Object getObject() {
        return seekBar;
    }


    public int getProgress(){
        return seekBar.getProgress();
    }

    public ArrayList<SeekBar.OnSeekBarChangeListener> getSeekBarListeners() {
        return seekBarListeners;
    }

    public int getStepSeekbarValue() {
        return stepSeekbarValue;
    }

    @Override
    public Object getValue() {
        return currentSeekbarValue;
    }

    @Override
    public boolean isEmpty() {//seekbar is always activated
        return false;
    }

    @Override
    public void saveValue() {
        // Stores the raw bar progress, not the stepped value. setValueFrom feeds it back through
        // setProgress, and onProgressChanged then recomputes the value.
        setRawRestoreValue(getWidget().getProgress());
    }

    public void setCurrentSeekbarValue(int currentSeekbarValue) {
        this.currentSeekbarValue = currentSeekbarValue;
    }

    public void setIgnoreNoneUserUpdate(boolean ignoreNoneUserUpdate) {
        this.ignoreNoneUserUpdate = ignoreNoneUserUpdate;
    }

    public void setMaxSeekbarValue(int maxSeekbarValue) {
        this.maxSeekbarValue = maxSeekbarValue;
    }


    public void setMinSeekbarValue(int minSeekbarValue) {
        this.minSeekbarValue = minSeekbarValue;
    }


    public void setProgress(int progress){
        seekBar.setProgress(progress);
    }

    public void setStepSeekbarValue(int stepSeekbarValue) {
        this.stepSeekbarValue = stepSeekbarValue;
    }

    @Override
    public void setValueFrom(EIGenericFormItem gif) {
        setProgress((Integer)gif.getRawRestoreValue());

    }

    public class EISeekBarValuesUpdater implements OnSeekBarChangeListener{

        private EISeekBarValuesUpdater() {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The first assignment is needed because getSeekbarSteppedProgress reads the current
            // value, and the second snaps it to a step. With min 10, step 5 and progress 13, the
            // value becomes 23, then 10 + 10 = 20, which is shown.
            setCurrentSeekbarValue(getMinSeekbarValue() + progress);
            setCurrentSeekbarValue(getMinSeekbarValue() + getSeekbarSteppedProgress());
            valueTV.setText(String.valueOf(getCurrentSeekbarValue()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }



}
