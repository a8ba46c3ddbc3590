package com.ei.controls.fragments.common;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.fragment.app.Fragment;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.EIFragmentFilter;
import com.ei.menu.item.EISubmenuItem;
import com.ei.utils.Log;

import java.util.ArrayList;

/**
 * Shared action bar and filter handling for the fragment passed in, which is kept for the whole
 * life of this object.
 */
public class EIFragmentCommonImpl implements EIFragmentCommonInterface {

	/**
	 * reference to the fragment
	 */
	private final Fragment fragment;

	/**
	 * Optional filter
	 */
	private EIFragmentFilter filter;
	/**
	 * Listener to get notified when a filter item is selected
	 */
	private EIFragmentFilterListener filterListener;

	/**
	 * 
	 * @param fragment
	 *            the fragment using this class
	 */
	public EIFragmentCommonImpl(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean willContributeToActionBar() {
		return true;
	}

	@Override
	public int getActionBarMenuId() {
		return EIActivity.NO_MENU;
	}

	@Override
	public EIActivity getEIActivity() {
		// Null while the fragment is detached. The host activity must be an EIActivity or the cast
		// fails.
		return (EIActivity) fragment.getActivity();
	}

	public void addFilter(String filterTitle, int filterDrawable, ArrayList<EISubmenuItem> submenuItems, boolean addToCurrentSubMenuItems,
			EIFragmentFilterListener filterListener) {

		// create the filter
		if (filter == null) {
			// Title and icon are only taken here, on the first call. Later calls only change the
			// submenu items.
			filter = new EIFragmentFilter(submenuItems, filterTitle, filterDrawable);
		} else {
			if (addToCurrentSubMenuItems) {
				// adding submenu items to the ones existing if any
				filter.addSubmenuItems(submenuItems);
			} else {
				// the newly given set is replacing the previous one
				filter.setSubmenuItems(submenuItems);
			}
		}

		this.filterListener = filterListener;

		androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
		if (activity == null) {
			// detached: the filter is kept and shown when the menu is next created
			return;
		}
		// Menu invalidation is posted to the UI thread, so this method can be called from any
		// thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Checked again because the fragment may be detached before the posted task runs.
				if (fragment != null && fragment.getActivity() != null) {
					fragment.getActivity().invalidateOptionsMenu();
				}
			}
		});
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		int menuId = ((EIFragment) fragment).getActionBarMenuId();
		if (menuId != EIActivity.NO_MENU) {
			// adding eventual menu
			inflater.inflate(menuId, menu);
		}

		Log.d("Inflating AB");
		// removing possible duplicate items
		ArrayList<Integer> menuItemIds = new ArrayList<Integer>();
		ArrayList<Integer> duplicateIds = new ArrayList<Integer>();
		// Ids are collected first and removed afterwards, because removing inside this loop would
		// shift the indices being walked. One id is queued per extra occurrence, so one item per
		// id stays.
		for (int i = 0; i < menu.size(); i++) {
			int itemId = menu.getItem(i).getItemId();

			if (menuItemIds.contains(itemId)) {
				Log.d("Found duplicate id in AB : " + itemId);
				duplicateIds.add(itemId);
			} else {
				menuItemIds.add(itemId);
			}
		}

		for (Integer id : duplicateIds) {
			Log.d("Removing from AB id : " + id);
			menu.removeItem(id);
		}

		// display the fragment filter if set
		if (filter != null) {

			// create the root menu and add it to the action bar
			SubMenu filterSubmenu = menu.addSubMenu(0, 0, 1, filter.getTitle() == null ? "" : filter.getTitle());

			Log.d("titre " + (filter.getTitle() != null ? filter.getTitle() : ""));

			// showing text if set, only icon otherwize
			if (filter.getTitle() != null) {
				filterSubmenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else {
				filterSubmenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}

			// one menu item per filter
			int i = 0;
			// Item ids are the list positions 0, 1, 2 and so on. onOptionsItemSelected relies on
			// this to find the selected entry.
			for (EISubmenuItem item : filter.getSubmenuItems()) {
				filterSubmenu.addSubMenu(0, i, 0, item.getTitle());

				i++;
			}

			if (filter.getIconResId() != EIFragmentCommonInterface.NO_ICON) {
				filterSubmenu.getItem().setIcon(filter.getIconResId());
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (filter != null) {
			// one menu item per filter
			int i = 0;
			for (EISubmenuItem filterContent : filter.getSubmenuItems()) {
				// The id alone can match other items that use small ids, so the title must match
				// too. The event is consumed even when no listener is set.
				if (item.getItemId() == i && item.getTitle().equals(filterContent.getTitle())) {
					if (filterListener != null) {
						filterListener.filterWasSelected(filterContent);
					}
					return true;
				}

				i++;
			}
		}

		return false;
	}

	/**
	 * Returns the listener to get notified when a filter item is selected
	 * 
	 * @return the listener
	 */
	public EIFragmentFilterListener getFilterListener() {
		return filterListener;
	}
}
