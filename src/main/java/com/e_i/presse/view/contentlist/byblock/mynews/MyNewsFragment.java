/*
 * Shows the user's custom news page as a list of blocks and swaps in an onboarding child fragment
 * when no blocks are saved. It observes two view-model streams. The onboarding flag either adds
 * the onboarding fragment or pops it and re-enables pull-to-refresh, and the read-later count
 * fills a label. Header option clicks from the adapter arrive as adapter positions, which are
 * looked up in the current paged list. The header's block layout is removed from, or moved to the
 * front of, a copy of the block list, and the new layout is written back through the view model,
 * whose stored-layout observer then reloads the list.
 */
package com.e_i.presse.view.contentlist.byblock.mynews;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.BlockHeaderItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.ListByBlockFragmentBase;
import com.e_i.presse.view.onboarding.mynews.MyNewsOnBoardingFragment;

import java.util.ArrayList;
import java.util.List;

public class MyNewsFragment extends
        ListByBlockFragmentBase<MyNewsAdapter, MyNewsFragmentViewModel> implements MyNewsAdapter.Listener, MyNewsOnBoardingFragment.FragmentListener, View.OnClickListener {
    private TextView numberOfReadLaterContent;

    @Override
    public int getFragmentLayout()
    {
        return R.layout.fragment_my_news;
    }

    @Override
    public void tagContentOpening(ContentLight content)
    {
        viewModel.tagContentOpening(content);
    }

    @Override
    public void createViewModel()
    {
        MyNewsFragmentViewModel.Factory factory = new MyNewsFragmentViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(MyNewsFragmentViewModel.class);
    }

    @Override
    public MyNewsAdapter getListByBlockAdapter(DfpAdLoaderHelper pDfpAdLoaderHelper, TaboolaLoaderHelper pTaboolaLoaderHelper, SparseIntArray positionMap)
    {
        // The fragment is both the click listener and the provider given to the adapter.
        return new MyNewsAdapter(pDfpAdLoaderHelper, pTaboolaLoaderHelper, this, this);
    }

    @Override
    public int getAvailableWidth()
    {
        // Result is in dp: the measured recycler width, or the screen width in pixels before
        // measuring, divided by density; 1080 px at density 2.625 gives 411.43, truncated to 411.
        float deviceDensity = getResources().getDisplayMetrics().density;
        View recyclerView = ((View)(this.recyclerView));
        int widthInPixel = (recyclerView != null && recyclerView.getMeasuredWidth() != 0 ? recyclerView.getMeasuredWidth() : Resources.getSystem().getDisplayMetrics().widthPixels);
        return ((int)(widthInPixel / deviceDensity));
    }

    @Override
    public void handleLoading(ResourceBase pResource, boolean pForceToDisplayLoader, boolean pDisplayRetryWhenFail, boolean pDisplayRetryWhenOffline)
    {
        super.handleLoading(pResource, pForceToDisplayLoader, pDisplayRetryWhenFail, pDisplayRetryWhenOffline);
        // After the base handling, pull-to-refresh is forced off again while the onboarding flag
        // is true, so the list cannot be pulled to refresh under the onboarding screen.
        Boolean lShouldDisplayOnBoarding = this.viewModel.shouldDisplayOnBoarding().getValue();
        if(lShouldDisplayOnBoarding != null && lShouldDisplayOnBoarding.booleanValue() && this.swipeRefreshLayout != null)
        {
            this.swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (getViewLifecycleOwner() != null)
        {
            // A null flag is ignored. True shows onboarding. False reuses the validate path, which
            // re-enables refresh and pops onboarding if it is on the back stack.
            viewModel.shouldDisplayOnBoarding().observe(getViewLifecycleOwner(), pValue -> {
                if (pValue != null)
                {
                    if (pValue.booleanValue())
                    {
                        goToOnBoarding();
                    } else
                    {
                        userHasClickedOnValidate();
                    }
                }
            });

            // Both observers use the view lifecycle owner, so they stop with the view and the
            // label field is not used after it is cleared.
            viewModel.getReadLaterContentNumberLiveData().observe(getViewLifecycleOwner(), pNumberOfReadLaterContents -> {
                if (pNumberOfReadLaterContents != null)
                {
                    // The resource format string is filled with the count.
                    numberOfReadLaterContent.setText(String.format(getString(R.string.readlater_label_number), pNumberOfReadLaterContents));
                }
            });
        }
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.content_list_recyclerview;
    }

    @Override
    public void onClick(View pView)
    {
        // A toolbar click scrolls the list back to the first position.
        if(pView.getId() == R.id.toolbar)
        {
            if(recyclerView != null)
            {
                recyclerView.smoothScrollToPosition(0);
            }
        }
        else if(pView.getId() == R.id.read_later_click_zone)
        {
            // Going to the read-later list is delegated to the host listener, and the click is
            // tagged for analytics only when a listener exists.
            if (listener != null)
            {
                ((ListByBlockFragmentBase.Listener) listener).userHasClickedOnReadLater();
                AnalyticsHelper.tagClickOnGoToReadLaterContentList(false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null)
        {
            // Refresh starts disabled and is only turned on by userHasClickedOnValidate, once the
            // onboarding flag is false or the user validates onboarding.
            swipeRefreshLayout.setEnabled(false);
            view.findViewById(R.id.read_later_click_zone).setOnClickListener(this);
            view.findViewById(R.id.toolbar_text).setOnClickListener(this);
            numberOfReadLaterContent = (TextView)view.findViewById(R.id.read_later_title_textview);
        }
        // The user path is set even when the base returns no view.
        setUserPath(UserPath.MY_NEWS);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Drops the label reference with the view so the destroyed view hierarchy is not held.
        this.numberOfReadLaterContent = null;
        super.onDestroyView();
    }

    /**
     * No extra callback is attached to the paged list on this screen.
     */
    @Override
    public void addPagedListCallback(@NonNull PagedList<ItemBase> pPagedList)
    {
        // Nothing to do
    }


    @Override
    public boolean shouldFragmentChangeStatusBarState()
    {
        // This screen leaves the status bar state unchanged.
        return false;
    }

    @Override
    public void userHasClickedOnDelete(int pAdapterPosition)
    {
        // The layout is read from the view model only to copy its block list; nothing happens
        // until a layout has been received.
        if(this.viewModel != null && ((MyNewsFragmentViewModel)viewModel).getSelectedLayout() != null)
        {
            // A copy is edited, so the layout currently held by the view model is never changed in
            // place.
            List<BlockLayoutBase> lNewBlocksList = new ArrayList<>(this.viewModel.getSelectedLayout().getBlocks());
            PagedList<ItemBase> pagedList = ((MyNewsFragmentViewModel)this.viewModel).getPagedList().getValue();
            if(pagedList != null)
            {
                // The position must index the paged list the adapter shows. An unloaded
                // placeholder yields null, which fails the instanceof check below.
                ItemBase lClickedContent = pagedList.get(pAdapterPosition);
                if(lClickedContent instanceof BlockHeaderItem)
                {
                    // remove(Object) drops the first block equal to the header's layout. If none
                    // matches, the unchanged list is still written back.
                    lNewBlocksList.remove(((BlockHeaderItem) lClickedContent).layout);
                    this.viewModel.setSelectedScreenLayout(new ScreenLayout(lNewBlocksList));
                }
            }
        }

    }

    @Override
    public void userHasClickedOnMoveToFirstPlace(int pAdapterPosition)
    {
        if(this.viewModel != null && ((MyNewsFragmentViewModel)viewModel).getSelectedLayout() != null)
        {
            List<BlockLayoutBase> lNewBlocksList = new ArrayList<>(this.viewModel.getSelectedLayout().getBlocks());
            PagedList<ItemBase> pagedList = ((MyNewsFragmentViewModel)this.viewModel).getPagedList().getValue();
            if(pagedList != null)
            {
                ItemBase lClickedContent = pagedList.get(pAdapterPosition);
                if(lClickedContent instanceof BlockHeaderItem)
                {
                    KeywordBlockLayout mKeywordBlockLayout = ((BlockHeaderItem) lClickedContent).layout;
                    // Remove and then insert at index 0: with blocks [A, B, C], clicking C's
                    // header gives [C, A, B].
                    lNewBlocksList.remove(mKeywordBlockLayout);
                    lNewBlocksList.add(0, mKeywordBlockLayout);
                    this.viewModel.setSelectedScreenLayout(new ScreenLayout(lNewBlocksList));
                }
            }
        }
    }

    @Override
    public void userHasClickedOnValidate() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
        }
        // Pops only the top entry. In this class, only the onboarding fragment is ever added to
        // the child back stack.
        if(getChildFragmentManager().getBackStackEntryCount() != 0)
        {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void userHasClickedOnGoToLibra(@NonNull String pEdition) {

    }

    private void goToOnBoarding() {
        if(swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setEnabled(false);
        }
        // With an empty child back stack, onboarding is added over the list container under a
        // fixed tag. Otherwise the existing one is found by that tag and given this fragment as
        // listener again, so a recreated host is wired to it without adding a second copy.
        if(getChildFragmentManager().getBackStackEntryCount() == 0)
        {
            MyNewsOnBoardingFragment mMyNewsOnBoardingFragment = new MyNewsOnBoardingFragment();
            mMyNewsOnBoardingFragment.setListenerWeakReference(this);
            String tag = "my_news_on_boarding";
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_list_layout, mMyNewsOnBoardingFragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
        else
        {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("my_news_on_boarding");
            if(fragment instanceof MyNewsOnBoardingFragment)
            {
                ((MyNewsOnBoardingFragment)fragment).setListenerWeakReference(this);
            }
        }


    }


}
