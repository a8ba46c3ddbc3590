package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ei.R;

import java.util.ArrayList;

/**
 * A View
 * with a title bar view on top of it This title bar will contains the tabs to
 * navigate between the Fragment Note: You must modify the title bar view in
 * this class implementation
 *
 */

public abstract class EITabPagerFragmentTemplate extends EIPagerFragmentTemplate implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private final static String LIST_FRAG = "listFrag";
    /**
     * Tab views get the ids START_ID_TAB plus their index; the third tab gets 102. These ids must
     * not clash with other view ids in the layout.
     */
    protected final int         START_ID_TAB = 100;

    // Liste qui contient les fragments que l'on va gerrer = les pages du viewPager
    protected ArrayList<Class<? extends Fragment>> listFrag;

    public EITabPagerFragmentTemplate() {
        listFrag = new ArrayList<>(3);
    }

    /**
     * Mark the tab of the selected page as active and the other tabs as inactive.
     *
     * @param indexPage Page number : 0 based.
     */

    private void selectTab(int indexPage) {

        // Needs the fragment view, and tab views that exist for every index in listFrag.
        View rootView = getView();

        for (int i = 0; i < listFrag.size(); i++) {

            if (i != indexPage) {
                setTabInactive(rootView.findViewById(START_ID_TAB + i));
            }
            else {
                setTabActive(rootView.findViewById(START_ID_TAB + i));
            }
        }
    }

    /**
     * Add a new tab view and the corresponding fragment
     *
     */

    public void addTabulation(View viewToAdd, Class<? extends Fragment> clazz) {

        ViewGroup linearLayout = (ViewGroup) getView().findViewById(R.id.tabs);
        // The id is taken from the size before the add, so tab ids stay contiguous and match page
        // indexes.
        viewToAdd.setId(START_ID_TAB + listFrag.size());
        viewToAdd.setOnClickListener(this);

        linearLayout.addView(viewToAdd);
        listFrag.add(clazz);
    }

    @Override
    public int getCount() {
        return listFrag == null ? 0 : listFrag.size();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the class list from saved state. This is an unchecked cast and must match
            // what onSaveInstance stored.
            ArrayList<Class<? extends Fragment>> savedListFrag = (ArrayList<Class<? extends Fragment>>) savedInstanceState.getSerializable(LIST_FRAG);
            if (savedListFrag != null) {
                listFrag = savedListFrag;
            }

        }

    }

    @Override
    public void onClick(View v) {

        // Only clicks on ids inside the tab range change the page.
        if ((v.getId() >= START_ID_TAB) && (v.getId() < (START_ID_TAB + listFrag.size()))) {

            setPage(v.getId() - START_ID_TAB, true);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    public void onSaveInstance(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This list is what onActivityCreated reads back under LIST_FRAG.
        outState.putSerializable(LIST_FRAG, listFrag);

    }

    @Override
    public void onViewCreated(View fragViews, Bundle savedInstanceState) {
        super.onViewCreated(fragViews, savedInstanceState);

        // The tab highlighting follows swipes as well as tab clicks.
        getViewPager().setOnPageChangeListener(this);
        getViewPager().setOffscreenPageLimit(getOffscreenPageLimit());
    }

    @Override
    public Fragment getFragment(int position) {
        // A new instance is built from the class name on each call, so each tab fragment needs a
        // public no-argument constructor.
        return Fragment.instantiate(getEIResourcesContext(), listFrag.get(position).getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.lisa_tab_pager_layout;
    }

    /**
     * Indique le nombre de fragment qui resteront dans le viewPager lorsque l'on cahange de page.
     * Par défaut, il y a trois fragments
     *
     */

    public int getOffscreenPageLimit() {
        return 3;
    }

    public abstract void setTabActive(View view);

    public abstract void setTabInactive(View view);

}
