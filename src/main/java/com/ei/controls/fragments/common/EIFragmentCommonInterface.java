package com.ei.controls.fragments.common;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

/**
 * This {@link Fragment} interface embeds common and specific features for all of them
 */
public interface EIFragmentCommonInterface {

	/**
	 * Constant to set {@link Drawable} resource ids to <b>-1</b> and display no icon
	 */
	public static final int NO_ICON = -1;

	/**
	 * Returns whether or not this Fragment contributes to the action bar if the hosting Activity is using one.
	 * 
	 * @return true if this Fragment adds menus to the action bar.
	 */
	public boolean willContributeToActionBar();

	/**
	 * Returns the menu id associated the action bar of this Fragment
	 * 
	 * @return the menu resource id, or {@link EIActivity#NO_MENU}
	 */
	public int getActionBarMenuId();

	/**
	 * return the {@link EIActivity} this fragment is attached to
	 * 
	 * @return the {@link EIActivity} this fragment is attached to
	 */
	public EIActivity getEIActivity();

	/**
	 * Method to add at run time a filter to the ActionBar. A filter is an optional menu displayed in the ActionBar that contains items defining a filter for the
	 * information currently displayed by the Fragment.
	 * 
	 * @param filterTitle
	 *            : the title of the whole filter
	 * @param filterDrawable
	 *            : the content of the menu to be displayed as a drawable resource id. If you do not want to use a drawable but some text, then set it to
	 *            {@link #NO_ICON} and the filterTitle will be displayed as the menu title
	 * @param submenuItems
	 *            : the list of submenu items defining the filter
	 * @param addToCurrentFilterItems
	 *            : <b>true</b> -> the items given as an argument are added to the currently displayed ones. <b>false</b> the submenu replaces the current one
	 * @param listener
	 *            the listener to be notified when the submenu is selected
	 */
	public abstract void addFilter(String filterTitle, int filterDrawable, ArrayList<EISubmenuItem> submenuItems, boolean addToCurrentFilterItems, EIFragmentFilterListener listener);

}
