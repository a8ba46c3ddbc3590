package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ei.R;
import com.ei.adapters.EIPagerAdapter;
import com.ei.controls.fragments.EIFragment;
import com.ei.utils.Log;

/**
 * This class implements the basic architecture of any fragment that should
 * display an EIPagerAdapter. It will automatically retrieve necessary
 * data from the EIPagerAdapter.
 * <br />
 * <br />{@link #getLayoutId()} must return a layout containing a {@link androidx.viewpager.widget.ViewPager}
 * whose reference will be stored in {@link #getViewPager()} and whose adapter needs to be returned by {@link #getPagerAdapter()}.
 * <br />
 * <br />Subclasses need to implement the {@link EIPagerAdapter.EIPagerProvider} interface.
 *
 *
 */
public abstract class EIPagerFragmentTemplate extends EIFragment implements EIPagerAdapter.EIPagerProvider {

    private           ViewPager pager     = null;
    private           int       startPage = -1;
    private           Handler   handler   = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    /**
     * Inflates the fragment. Subclasses should not override this method,
     * unless they know exactly what they're doing.
     */
    @Override
    public View onCreateMainView(final LayoutInflater inflater,
                                 final ViewGroup container) {
        View mainLayout = inflater.inflate(getLayoutId(), container, false);

        pager = (ViewPager) mainLayout.findViewById(R.id.viewpager);
        handler.post(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(getPagerAdapter());
                onPagerAdapterSet();

                if (startPage != -1) {
                    setPage(startPage, false);
                    startPage = -1;
                }
            }
        });

        Drawable separator = getViewPagerDrawableSeparator();
        if (separator != null) {
            pager.setPageMarginDrawable(separator);
            pager.setPageMargin(separator.getIntrinsicWidth());
        }

        return mainLayout;
    }

    /**
     * Sets the ViewPager page to the given index.
     *
     * @param index the page to set
     */
    public void setPage(final int index, boolean smooth) {
        if (pager == null || pager.getAdapter() == null) { // The layout or its adapter isn't currently initialized
            startPage = index;
            return;
        }
        if (getCount() > index) {
            pager.setCurrentItem(index, smooth);
        } else {
            Log.w("Trying to scroll to page " + index + " while only " + getCount() + " items exist. Aborting.");
        }
    }


    @Override
    public int getErrorReloadLayoutId() {
        return R.layout.lisa_error_reload_layout;
    }

    /**
     * Must return the layout to use when this fragment is created. This layout
     * must have a ViewPager with id viewpager. It will be used to display the EIPagerAdapter.
     *
     * @return the layout id
     */
    public int getLayoutId() {
        return R.layout.lisa_pager_layout;
    }

    public FragmentStatePagerAdapter getPagerAdapter() {
        return new EIPagerAdapter(getChildFragmentManager(), this);
    }

    /**
     * Returns the EIPagerAdapter this fragment is based on, or null if it isn't defined.
     * <br />
     * Will return null if the ViewPager doesn't exists, or if it has no adapter, or
     * if this adapter isn't an instance of EIPagerAdapter.
     *
     * @return the fragment adapter
     */
    @Nullable
    public EIPagerAdapter getAdapter() {
        if (getViewPager() == null ||
                ((getViewPager() != null) && (getViewPager().getAdapter() == null)) ||
                ((getViewPager() != null && getViewPager().getAdapter() != null) && !(getViewPager().getAdapter() instanceof EIPagerAdapter))) {
            return null;
        }

        return (EIPagerAdapter) getViewPager().getAdapter();
    }

    /**
     * Returns the {@link androidx.viewpager.widget.ViewPager} used by this fragment
     *
     * @return the view pager
     */
    public ViewPager getViewPager() {
        return pager;
    }

    @Nullable
    public Fragment getInstantiatedFragment(int position) {
        if (getAdapter() != null) {
            return getAdapter().getInstantiatedFragment(position);
        }
        return null;
    }

    public void onPagerAdapterSet() {
    }

    /**
     * This method is provided for implementing a drawable, displayed between then pager item.
     * <br />
     * Does nothing by default. Subclasses should override to customize.
     *
     * @return the {@link android.graphics.drawable.Drawable} to display.
     */
    public Drawable getViewPagerDrawableSeparator() {
        return null;
    }
}
