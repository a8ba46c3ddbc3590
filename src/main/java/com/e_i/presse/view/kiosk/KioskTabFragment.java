/*
 * Kiosk tab screen backed by the two-page catalog and library adapter; clicking to add a newspaper
 * calls returnToFirstElement.
 */
package com.e_i.presse.view.kiosk;

import com.e_i.presse.view.TabLayoutFragmentBase;
import com.e_i.presse.view.ViewPagerAdapter;

public class KioskTabFragment extends TabLayoutFragmentBase {

  @Override
  public ViewPagerAdapter getViewPagerAdapter() {
    return new KioskViewPagerAdapter(this.getChildFragmentManager());
  }

  public void userHasClickedOnAddNewsPaper() {
    this.returnToFirstElement();
  }
}
