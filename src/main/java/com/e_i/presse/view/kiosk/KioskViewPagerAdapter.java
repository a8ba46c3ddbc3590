/*
 * Fixed two-page pager for the kiosk: position 0 is a new CatalogFragment and any other position
 * is a new LibraryFragment, each titled from application string resources.
 */
package com.e_i.presse.view.kiosk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.view.ViewPagerAdapter;
import com.e_i.presse.view.kiosk.catalog.CatalogFragment;
import com.e_i.presse.view.kiosk.library.LibraryFragment;

class KioskViewPagerAdapter extends ViewPagerAdapter {

  public KioskViewPagerAdapter(FragmentManager supportFragmentManager) {
    super(supportFragmentManager);
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public Fragment getItem(int position) {
    // Every position other than 0 falls through to the library page and its title.
    if (position == 0) {
      return new CatalogFragment();
    }
    return new LibraryFragment();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    if (position == 0) {
      return BaseApplication.getApplication().getString(R.string.kiosk_action_catalog);
    }
    return BaseApplication.getApplication().getString(R.string.kiosk_action_library);
  }
}
