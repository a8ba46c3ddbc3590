package com.ei.preferences.bo;

import com.ei.EIApplication;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.google.gson.reflect.TypeToken;

/**
 * Preference item with a checked state and an enabled flag.
 */
public class EICheckboxPreferencesItem extends EIPreferencesItem {
  /**
   * Starts true and is independent of the stored checked state; it is never read from or written
   * to preferences.
   */
  private boolean enable = true;

  /**
   * @param preferenceName Preference key, also the name of the boolean resource holding the default value.
   */
  public EICheckboxPreferencesItem(String title, String hint, String preferenceName) {
    super(title, hint, preferenceName);
  }

  /**
   * @return Stored checked state, defaulting to the boolean resource of the same name,
   * or false if the preferences object has been cleaned
   */
  public boolean isPreferencesChecked() {

    try {
      // The preference name doubles as a boolean resource name, so a missing resource fails here
      // before preferences are touched.
      boolean checkedByDefaultValue = ResourcesUtils.getBoolean(EIApplication.getResourcesContext(), this.getPreferenceName());

      boolean setting = EIApplication.getApplication().getCurrentActivity().getPreferences()
          .retrieveObject(getPreferenceName(), TypeToken.get(Boolean.class), checkedByDefaultValue);
      return setting;
    } catch (NullPreferencesException e) {
      Log.d("Preferences object has been cleand");
      return false;
    }
  }

  public boolean isEnable() {
    return this.enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

}
