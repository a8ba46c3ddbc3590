package com.ei.adapters.items;

import android.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * A row of an {@link com.ei.adapters.EIListAdapter}: the object it represents, its view type and its
 * display state (checkbox, seekbar, pending animations, measured height).
 */
public class EIListItem {

    private final EIListViewType viewType;
    private final Object representedObject;
    private final boolean clickable;
    private boolean longClickable;
    private boolean alignRight;
    private Object tag;
    private boolean invalidated = true;
    private int height;
    private ArrayList<ObjectAnimator> additionAnimation = new ArrayList<>();
    private boolean checkboxChecked;
    private int minSeekbarValue;
    private int maxSeekbarValue;
    private int stepSeekbarValue;
    private int currentSeekbarValue;

    public EIListItem(EIListViewType viewType, Object representedObject, boolean clickable) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        this.clickable = clickable;
    }

    public EIListViewType getViewType() {
        return viewType;
    }

    public Object getRepresentedObject() {
        return representedObject;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    public boolean isAlignRight() {
        return alignRight;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * @return whether the cell showing this item must be filled again
     */
    public boolean isInvalidated() {
        return invalidated;
    }

    public void setInvalidated(boolean invalidated) {
        this.invalidated = invalidated;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return the animations to play on the cell when it is next shown
     */
    public ArrayList<ObjectAnimator> getAdditionAnimation() {
        return additionAnimation;
    }

    public void setAdditionAnimation(ArrayList<ObjectAnimator> additionAnimation) {
        this.additionAnimation = additionAnimation;
    }

    public boolean isCheckboxChecked() {
        return checkboxChecked;
    }

    public void setCheckboxChecked(boolean checkboxChecked) {
        this.checkboxChecked = checkboxChecked;
    }

    public int getMinSeekbarValue() {
        return minSeekbarValue;
    }

    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    public int getStepSeekbarValue() {
        return stepSeekbarValue;
    }

    public void setCurrentSeekbarValue(int currentSeekbarValue) {
        this.currentSeekbarValue = currentSeekbarValue;
    }

    /**
     * @return the seekbar progress (value less the minimum) snapped to the nearest step
     */
    public int getSeekbarSteppedProgress() {
        final int progress = currentSeekbarValue - minSeekbarValue;
        if (stepSeekbarValue <= 0) {
            return progress;
        }
        return Math.round((float) progress / stepSeekbarValue) * stepSeekbarValue;
    }
}
