/*
 * Shows the live-news timeline in a swipe-to-refresh list whose rows come from
 * TimelineFragmentViewModel. onCreateView builds the adapter, the toolbar and the scroll listener.
 * onActivityCreated then obtains the view model, feeds its item list into the adapter and requests
 * a cached refresh, while swipe refreshes force a fetch. While the list scrolls, a text view shows
 * the time of the first visible row, and a toolbar tap scrolls back to the top. A tap on an
 * article becomes an article-only list and index for the hosting listener, and onDestroyView drops
 * the view references the fragment holds.
 */
package com.e_i.presse.view.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.SwipeRefreshFragmentBase;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;
import com.e_i.presse.view.utils.DateToStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineFragment extends SwipeRefreshFragmentBase<ContentListFragmentListener> implements TimelineAdapterListener, View.OnClickListener {


    private TimelineFragmentViewModel viewModel;

    private TextView timeTextView;
    private View toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private TimelineAdapter adapter;




    public TimelineFragment()
    {
    }




    @Override
    public void handleAnalyticsTag()
    {
        // Tags only when the fragment is marked visible and the view model exists, which is not
        // yet the case before onActivityCreated; the view model itself skips tagging until a load
        // succeeds.
        if(getUserVisibleHint() && viewModel != null)
        {
            viewModel.tagScreenView();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TimelineFragmentViewModel.Factory factory = new TimelineFragmentViewModel.Factory(BaseApplication.getApplication());
        // Scoped to this fragment, so a repeat lookup returns the existing instance instead of
        // building a new one and starting another fetch.
        viewModel = new ViewModelProvider(this, factory).get(TimelineFragmentViewModel.class);

        if(getViewLifecycleOwner() != null) {
            viewModel.getContents().observe(getViewLifecycleOwner(), new Observer<List<ItemBase>>() {
                @Override
                public void onChanged(@Nullable List<ItemBase> contentLights) {
                    // Relies on onCreateView having created the adapter, which happens before
                    // onActivityCreated.
                    adapter.submitList(contentLights);
                }
            });

            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new LoadingFragmentBase.InitialLoadStateObserver());
        }
        // refreshContents(false) returns false only when the last successful fetch is no more than
        // fifteen minutes old.
        if(!refreshContents(false))
        {
            //Dans le cas où les données ne seraient pas chargée on tag manuellement la page ; si c'est le cas, elle sera tagué automatiquement lors de l'appel à handleAnalytics, uniquement si la page est la page courante
            handleAnalyticsTag();
        }


    }

    @Override
    public void onClick(View v) {
        // A tap on the toolbar scrolls the list back to its first row.
        if(v.getId() == toolbar.getId())
        {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_timeline_layout;
    }

    @Override
    public int getSwipeRefreshLayout() {
        return R.id.swiperefreshlayout;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(v != null) {
           // The fragment passes itself as the listener; the adapter holds it only weakly, while
           // this field keeps the adapter alive.
           adapter = new TimelineAdapter(this);

            timeTextView = v.findViewById(R.id.time_textview);
            toolbar = v.findViewById(R.id.timeline_toolbar);
            toolbar.setOnClickListener(this);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The cast needs the LinearLayoutManager set below; the position read here is
                    // the first row that is at least partly visible.
                    int firstCompletelyVisibleIndex = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if(firstCompletelyVisibleIndex != RecyclerView.NO_POSITION) {
                        // Reads the view model's current list at the same index as the adapter
                        // row; the size check keeps a position past the end of that list from
                        // being used.
                        List<ItemBase> contents = viewModel.getContents().getValue();
                        if (contents != null && contents.size() > 0 && contents.size() > firstCompletelyVisibleIndex) {
                            ItemBase base = contents.get(firstCompletelyVisibleIndex) ;
                            Date date = null;
                            // A header row shows its own date, and an article row shows its
                            // publication date or the fallback date.
                            if(base instanceof  ContentItem)
                            {
                               ContentLight content = ((ContentItem)base).content;
                                date =  content.getPublicationDate() != null ? content.getPublicationDate() : content.getDate();
                            }
                            else if(base instanceof TimelineHeader)
                                date = ((TimelineHeader)base).getDate();
                            if(date != null && timeTextView != null)
                            {
                                timeTextView.setText(DateToStringUtils.getTimeString(date));
                            }
                        }
                    }

                }
            };
            recyclerView = v.findViewById(R.id.timeline_recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addOnScrollListener(scrollListener);



        }
        // The list user path is stored even when no view was created, and it is later passed along
        // with each content opening.
        setUserPath(UserPath.LIST);
        return v;

    }

    @Override
    public void onDestroyView() {
        // Listeners are detached and the view references nulled before the base class tears down
        // the view, so the fragment keeps nothing from the destroyed hierarchy.
        toolbar.setOnClickListener(null);
        recyclerView.clearOnScrollListeners();
        adapter = null;
        timeTextView = null;
        toolbar = null;
        recyclerView = null;
        scrollListener = null;
        super.onDestroyView();
    }

    //region onRefresh
    @Override
    public void onRefresh() {
        // A swipe always fetches, ignoring the fifteen-minute cache.
        refreshContents(true);

    }

    private boolean refreshContents(boolean force)
    {
        if(viewModel != null) {
            return viewModel.refreshContents(force);
        }
        return false;
    }
    //endregion

    @Override
    public void userHasClickedOnItem(int index) {
        if(viewModel != null)
        {

            List<ItemBase> values = viewModel.getContents().getValue();

            if(values != null && values.size() > 0) {
                // Rejects out-of-range positions, including RecyclerView.NO_POSITION (-1) from a
                // row no longer in the adapter.
                if(index >= 0 && index < values.size())
                {
                    ItemBase base = values.get(index);
                    if(base != null && base instanceof  ContentItem)
                    {
                        // Headers are left out, so the tapped article is found again by its
                        // position in this article-only list. For items [article A, article B,
                        // header, article C], a tap at index 3 opens C at index 2.
                        List<ContentLight> contents = new ArrayList<>();

                        for(ItemBase b : values)
                        {
                            if(b instanceof ContentItem)
                                contents.add(((ContentItem)b).content);
                        }

                        if(listener != null)
                        {

                            ((ContentListFragmentListener) listener).userHasClickedOnContent(contents, contents.indexOf(((ContentItem)base).content), getUserPath());
                            // The opening is tagged with the article URL only when a listener
                            // received the click.
                            AnalyticsHelper.Timeline.tagContentOpening(((ContentItem)base).content.getUrl());
                        }
                    }

                }
            }
        }
    }
}
