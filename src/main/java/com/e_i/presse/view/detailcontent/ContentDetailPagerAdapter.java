/*
 * Supplies one detail holder fragment per light content item to a view pager. Each fragment
 * receives the full list, the user path and this adapter as its pager listener. Only the fragment
 * at the initial position is told to show an interstitial. Once any fragment reports a request,
 * the initial position is reset, so fragments built afterwards never ask again.
 */
package com.e_i.presse.view.detailcontent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.ViewPagerAdapter;

import java.util.List;

class ContentDetailPagerAdapter extends ViewPagerAdapter implements ContentDetailHolderFragment.PagerListener {
    private List<ContentLight> contents;
    /**
     * -1 means no page should show an interstitial.
     */
    private int initialPosition = -1;
    private UserPath userPath;

    public ContentDetailPagerAdapter(FragmentManager fm, UserPath aUserPath) {
        super(fm);
        userPath = aUserPath;
    }

    @Override
    public Fragment getItem(int position) {
        if (contents != null && position >= 0 && position < contents.size()) {

            // Creating the fragment
            ContentDetailHolderFragment fragment = new ContentDetailHolderFragment();
            fragment.content = contents.get(position);
            fragment.contentList = contents;
            // Example: with initialPosition 3, only the fragment for page 3 gets true. After
            // interstitialWasRequested it is -1 and no fragment does.
            fragment.shouldDisplayInterstitial = (initialPosition != -1 && position == initialPosition);
            fragment.setPagerListener(this);
            fragment.setUserPath(userPath);

            return fragment;
        } else {
            // Positions outside the list, or any position before setContents, yield no fragment.
            return null;
        }
    }

    public void preload(int position) {
        ContentDetailHolderFragment fragment = (ContentDetailHolderFragment) getFragment(position);
        // Does nothing when no fragment is returned for the position.
        if (fragment != null) {
            fragment.isPreloaded = true;
            fragment.preload();
        }
    }

    public void setContents(List<ContentLight> aContents) {
        // A null list is ignored and the previous contents stay in place.
        if (aContents != null) {
            contents = aContents;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (contents != null) ? contents.size() : 0;
    }

    @Override
    public void interstitialWasRequested() {
        initialPosition = -1;
    }

    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }
}
