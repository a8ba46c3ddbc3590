/*
 * Turns a list of menus into swipeable fragment pages. Front page menus become a HeadlineFragment,
 * block menus become an election portal or themed screen fragment, and all others become a content
 * list fragment. setMenus replaces the list and calls notifyDataSetChanged, which makes the pager
 * ask getItemPosition whether each live page survives. instantiateItem and destroyItem keep a
 * position-to-fragment map so that a reselected tab can scroll its page to the top. The election
 * configuration is read only when getItem builds a page, so it must be set before pages are
 * created in order to affect them.
 */
package com.e_i.presse.view.horizontalmenu;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionPortalConfiguration;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuFrontPage;
import com.e_i.presse.businessmodel.menu.MenuListByBlock;
import com.e_i.presse.helpers.log.LogHelper;
import com.e_i.presse.view.common.ScrollToTopInterface;
import com.e_i.presse.view.contentlist.HorizontalMenuContentListFragment;
import com.e_i.presse.view.contentlist.byblock.election.ElectionPortalFragment;
import com.e_i.presse.view.contentlist.byblock.headline.HeadlineFragment;
import com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedScreenFragment;

import java.util.ArrayList;
import java.util.List;

class MenuPagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Cleared and refilled by setMenus; the adapter keeps its own list rather than holding the
   * caller's.
   */
  private final List<MenuBase> menus = new ArrayList<>();
  // Pour pouvoir récuperer la fragment associé à une position du viewPager, car lors d'un instantiateItem, il
  // n'est pas du tout certain que le fragment renvoyé soit le bon compte tenu de destroyItem,
  private final SparseArray<Fragment> fragments = new SparseArray<>();
  private ElectionConfiguration electionConfiguration;

  public MenuPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * A null list empties the pager.
   */
  public void setMenus(List<MenuBase> menus) {
    this.menus.clear();
    if (menus != null) {
      this.menus.addAll(menus);
    }
    notifyDataSetChanged();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The cached fragment is dropped only while the position lies inside the current menu list.
    if (position >= 0 && position < menus.size()) {
      fragments.remove(position);
    }
    // Any exception from the superclass is logged at INFO level and swallowed, so removing a page
    // never propagates it.
    try {
      super.destroyItem(container, position, object);
    } catch (Exception exception) {
      LogHelper.logCrash(exception, "[MenuPagerAdapter] NullPointer dans le destroyItem",
          LogHelper.LogLevel.INFO);
    }
  }

  /**
   * Gère l'événement pour un onglet déjà sélectionné (donc redemandé)
   */
  public void fragmentReselected(int position) {
    // Does nothing when the page has not been instantiated or its fragment lacks
    // ScrollToTopInterface.
    Fragment fragment = fragments.get(position);
    if (fragment != null && fragment instanceof ScrollToTopInterface) {
      ((ScrollToTopInterface) fragment).scrollFragmentToTop();
    }
  }

  @Override
  public Fragment getItem(int position) {
    // A position outside the list makes ArrayList throw IndexOutOfBoundsException.
    MenuBase menu = menus.get(position);
    Fragment fragment;
    if (menu instanceof MenuFrontPage) {
      fragment = new HeadlineFragment();
    } else {
      if (menu instanceof MenuListByBlock) {
        if (electionConfiguration != null && electionConfiguration.getPortalConfiguration() != null) {
          ElectionPortalConfiguration portalConfiguration = electionConfiguration.getPortalConfiguration();
          // The portal fragment is chosen only when both configurations are present and the menu
          // URL matches; otherwise the themed screen is used.
          if (portalConfiguration.mustHandleAsElectionPortal(((MenuListByBlock) menu).getUrl())) {
            ElectionPortalFragment electionPortalFragment = new ElectionPortalFragment();
            electionPortalFragment.setMenu((MenuListByBlock) menu);
            electionPortalFragment.setElectionPortalConfiguration(electionConfiguration.getPortalConfiguration());
            return electionPortalFragment;
          }
        }
        ThemedScreenFragment themedScreenFragment = new ThemedScreenFragment();
        themedScreenFragment.setMenu((MenuListByBlock) menu);
        return themedScreenFragment;
      } else {
        HorizontalMenuContentListFragment horizontalMenuContentListFragment = new HorizontalMenuContentListFragment();
        horizontalMenuContentListFragment.menu = menu;
        return horizontalMenuContentListFragment;
      }
    }
    return fragment;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    Fragment fragment = (Fragment) object;
    int position = POSITION_UNCHANGED;
    // Only content list fragments can move; every other fragment is reported unchanged. Example: a
    // page whose menu moved from index 3 to 1 returns 1, and a menu no longer in the list returns
    // POSITION_NONE so the page is rebuilt. Matching uses MenuBase equality through indexOf.
    if (fragment != null && fragment instanceof HorizontalMenuContentListFragment) {
      int foundPosition = menus.indexOf(((HorizontalMenuContentListFragment) fragment).getMenu());
      if (foundPosition >= 0) {
        position = foundPosition;
      } else {
        // Le menu n'a pas été trouvé : on demande la recréation de tous les onglets
        position = POSITION_NONE;
      }
    }
    return position;
  }

  @NonNull
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The superclass may return a restored fragment rather than one from getItem, so the map
    // records whatever it returns.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    fragments.put(position, fragment);
    return fragment;
  }

  @Override
  public int getCount() {
    return menus.size();
  }

  public MenuBase getItemData(int position) {
    return menus.get(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return menus.get(position).getTitle();
  }

  public String getPageUrl(int position) {
    // Assumes every menu carries tag information.
    return menus.get(position).getTagInformation().getUrl();
  }

  public void setElectionConfiguration(ElectionConfiguration electionConfiguration) {
    this.electionConfiguration = electionConfiguration;
  }
}
