/*
 * Plain holder for a title, a hint and a preference name that a stable recycler list can show.
 * Shorter constructors chain into the three-argument one, filling missing parts with empty
 * strings. The list id comes from the current field values, so any setter call changes it.
 */
package com.ei.preferences.bo;

import com.ei.adapters.items.StableRecyclerItem;

/**
 * Universal preference item holding a title, a hint and a preference name.
 */
public class EIPreferencesItem implements StableRecyclerItem.StableObject {
  private String title;
  private String hint;
  private String preferenceName;

  public EIPreferencesItem(String title, String hint, String preferenceName) {
    this.title = title;
    this.hint = hint;
    this.preferenceName = preferenceName;
  }

  /**
   * A title-only item gets an empty hint and an empty preference name through the two-argument
   * constructor.
   */
  public EIPreferencesItem(String title) {
    this(title, "");
  }

  public EIPreferencesItem(String title, String hint) {
    this(title, hint, "");
  }

  public String getHint() {
    return hint;
  }

  /**
   * Implementation of {@link StableRecyclerItem.StableObject}
   *
   * @return Stable hashcode related to class contents
   */
  @Override
  public long getId() {
    // Fields are concatenated before hashing, so splits with the same joined text collide, e.g.
    // title "ab" + hint "c" and title "a" + hint "bc"; null fields join as "null".
    return (title + hint + preferenceName).hashCode();
  }

  public String getPreferenceName() {
    return preferenceName;
  }

  public String getTitle() {
    return title;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public void setPreferenceName(String preferenceName) {
    this.preferenceName = preferenceName;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String toString() {
    return title;
  }
}
