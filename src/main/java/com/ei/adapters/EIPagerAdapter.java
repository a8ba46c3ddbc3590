/*
 * Feeds a ViewPager with fragments from an EIPagerProvider while tracking which fragment currently
 * sits at which position. getItem records each created fragment and destroyItem forgets it, so
 * getInstantiatedFragment can find a live page. Positions queued in deletePos are reported as
 * POSITION_NONE the next time the pager asks for them, which makes the pager destroy and rebuild
 * only those pages.
 */
package com.ei.adapters;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class EIPagerAdapter extends FragmentStatePagerAdapter {

	private EIPagerProvider pagerProvider;

	/**
	 * Maps each live fragment to its position, filled by getItem and emptied by destroyItem.
	 */
	private final HashMap<Fragment, Integer> fragments = new HashMap<>();
	/**
	 * Holds positions whose fragments must be rebuilt, each entry consumed once by
	 * getItemPosition.
	 */
	private final ArrayList<Integer> deletePos = new ArrayList<>();

	/**
	 * This constructor leaves the provider null, so setPagerProvider must be called before the
	 * pager asks for its count, titles or items.
	 */
	public EIPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public Fragment getInstantiatedFragment(int position) {
		// Scans the live fragments linearly and returns null when no fragment is instantiated at
		// that position.
		for (Fragment fragment : fragments.keySet()) {
			if (fragments.get(fragment).equals(position))
				return fragment;
		}
		return null;
	}

	public EIPagerAdapter(FragmentManager fragmentManager, EIPagerProvider pagerProvider) {
		super(fragmentManager);
		setPagerProvider(pagerProvider);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = pagerProvider.getFragment(position);
		fragments.put(fragment, position);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return pagerProvider.getCount();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pagerProvider.getTitle(position);
	}

	@Override
	public int getItemPosition(Object object) {

		// An untracked fragment yields null here, which deletePos never contains, so such a
		// fragment is reported unchanged.
		Integer position = fragments.get(object);

		if (deletePos.contains(position)) {
			// position is an Integer, so this calls remove(Object) and drops the value rather than
			// the element at that index.
			deletePos.remove(position);
			return POSITION_NONE;
		} else {
			return POSITION_UNCHANGED;
		}
	}

	public void invalidatePage(int position) {

		deletePos.add(position);

		// Calls the superclass directly so that only this one position is queued, not every page
		// as in the overridden notifyDataSetChanged.
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {

		// Queues every current position so the next refresh rebuilds all pages.
		for (int position = 0; position < getCount(); position++) {
			deletePos.add(position);
		}

		super.notifyDataSetChanged();
	}

	public void setPagerProvider(EIPagerProvider pagerProvider) {
		this.pagerProvider = pagerProvider;
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		try {
			// Restore failures are logged as a warning instead of being thrown to the caller.
			super.restoreState(state, loader);
		} catch (Exception ex) {
			Log.w("Unable to completely restore state");
		}
	}

	public interface EIPagerProvider {
		int getCount();

		String getTitle(int position);

		Fragment getFragment(int position);
	}
}
