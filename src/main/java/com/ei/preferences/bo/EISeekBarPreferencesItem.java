/*
 * Seek bar settings item holding min, max, step and current integers, all zero until their setters
 * run.
 */
package com.ei.preferences.bo;

public class EISeekBarPreferencesItem extends EIPreferencesItem {
  private int maxSeekbarValue;
  private int minSeekbarValue;
  private int stepSeekbarValue;
  private int currentSeekbarValue;

  public EISeekBarPreferencesItem(String title, String hint, String preferenceName) {

    super(title, hint, preferenceName);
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

  /**
   * The result is an offset from the minimum, not an absolute value. For example, current 37, min
   * 10 and step 5 give 27 / 5 = 5, then 5 * 5 = 25. A current below min truncates toward zero (7,
   * 10, 5 gives 0). A step of zero throws ArithmeticException.
   */
  public int getSeekbarSteppedProgress() {
    // Progress relative to the minimum, rounded down to a multiple of the step
    int steppedProgress = (getCurrentSeekbarValue() - getMinSeekbarValue()) / getStepSeekbarValue();

    steppedProgress *= getStepSeekbarValue();
    return steppedProgress;
  }

  public int getStepSeekbarValue() {
    return stepSeekbarValue;
  }

  public void setCurrentSeekbarValue(int currentSeekbarValue) {
    this.currentSeekbarValue = currentSeekbarValue;
  }

  public void setMaxSeekbarValue(int maxSeekbarValue) {
    this.maxSeekbarValue = maxSeekbarValue;
  }

  public void setMinSeekbarValue(int minSeekbarValue) {
    this.minSeekbarValue = minSeekbarValue;
  }

  public void setStepSeekbarValue(int stepSeekbarValue) {
    this.stepSeekbarValue = stepSeekbarValue;
  }

}
