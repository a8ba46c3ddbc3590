/*
 * Shows the user's read-later list with pull-to-refresh, a sign-in prompt for signed-out users and
 * a dismissible explanation banner. onCreateView builds the adapter, toolbar and buttons.
 * onActivityCreated then gets a fragment-scoped ReadLaterViewModel, observes its user, user
 * actions, list and load state on the view lifecycle, and asks for a non-forced refresh. Clicks
 * from the adapter, toolbar and buttons come back through the interfaces this class implements and
 * go on to the fragment's Listener, using the ContentLight looked up in the view model's current
 * list where a content is involved. onDestroyView drops the view references so they do not outlive
 * the view.
 */
package com.e_i.presse.view.readlater;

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
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.UserActions;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.SwipeRefreshFragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;

import java.util.List;

public class ReadLaterFragment extends SwipeRefreshFragmentBase<ReadLaterFragment.Listener>
        implements CustomToolbar.Listener, ReadLaterAdapter.Listener, View.OnClickListener
{
    /**
     * Null until onActivityCreated runs, so several callbacks check it before use.
     */
    private ReadLaterViewModel viewModel;

    private ReadLaterAdapter adapter;
    private CustomToolbar toolbar;
    private RecyclerView recyclerView;
    private View connexionMessageView;
    private View explanationGroup;
    private TextView connectionButton;
    private TextView validateButton;

    @Override
    public void handleAnalyticsTag()
    {
        // The screen is tagged only while visible; before onActivityCreated there is no view model
        // and nothing is tagged.
        if (getUserVisibleHint()) {
            if (viewModel != null) {
                viewModel.tagScreenView();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ReadLaterViewModel.Factory factory = new ReadLaterViewModel.Factory(BaseApplication.getApplication());
        // Scoped to this fragment, so the same instance, with its cached list and last refresh
        // time, comes back when the view is recreated.
        viewModel = new ViewModelProvider(this, factory).get(ReadLaterViewModel.class);

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added afresh for a new view instead of piling up.
        if (getViewLifecycleOwner() != null) {
            viewModel.getCurrentUser().observe(getViewLifecycleOwner(), new Observer<User>()
            {
                @Override
                public void onChanged(@Nullable User user)
                {
                    // A null user means nobody is signed in, so the connection prompt is shown.
                    connexionMessageView.setVisibility(user != null ? View.GONE : View.VISIBLE);
                }
            });

            viewModel.getUserActions().observe(getViewLifecycleOwner(), new Observer<UserActions>()
            {
                @Override
                public void onChanged(@Nullable UserActions userActions)
                {
                    if (userActions != null) {
                        explanationGroup.setVisibility(userActions.getHasUserDismissedReadLaterDescription() ? View.GONE : View.VISIBLE);
                    }
                }
            });

            viewModel.getReadLaterList().observe(getViewLifecycleOwner(), new Observer<List<ContentLight>>()
            {
                @Override
                public void onChanged(@Nullable List<ContentLight> contentLights)
                {
                    if (contentLights != null) {
                        // Null values are ignored so the list already on screen stays.
                        adapter.submitList(contentLights);
                    }
                }
            });

            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new LoadingFragmentBase.InitialLoadStateObserver());
            // Non-forced, so the view model loads only if there has been no successful load yet or
            // the last one is older than its cache window.
            viewModel.refresh(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons share this handler and are told apart by view id; any other id is ignored.
        switch (v.getId())
        {
            case R.id.connection_button:
                if (listener != null) {
                    AnalyticsHelper.tagClickOnConnectionInReadLaterList();
                    listener.userHasClickedOnConnexionMessage();
                }
                break;
            case R.id.ok_button:
                if (viewModel != null) {
                    viewModel.userHasDismissedExplanation();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            adapter = new ReadLaterAdapter(this);

            recyclerView = view.findViewById(R.id.content_list_recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setLabelText(getString(R.string.menu_label_alireplustard));
            toolbar.setListener(this);

            connexionMessageView = view.findViewById(R.id.read_later_connection_group);
            connectionButton = view.findViewById(R.id.connection_button);
            connectionButton.setOnClickListener(this);

            explanationGroup = view.findViewById(R.id.read_later_explanation_group);
            validateButton = view.findViewById(R.id.ok_button);
            validateButton.setOnClickListener(this);
        }

        setUserPath(UserPath.LIST);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // The views are released here because the fragment can outlive its view. Listeners are
        // cleared first so no view can call back into this fragment.
        toolbar.setListener(null);
        connexionMessageView.setOnClickListener(null);
        explanationGroup.setOnClickListener(null);
        connectionButton.setOnClickListener(null);
        validateButton.setOnClickListener(null);

        adapter = null;
        toolbar = null;
        recyclerView = null;
        connexionMessageView = null;
        explanationGroup = null;
        connectionButton = null;
        validateButton = null;

        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnBackButton()
    {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnItem(int position)
    {
        if (listener != null && viewModel != null && viewModel.getReadLaterList().getValue() != null) {
            // The listener gets the whole current list plus the tapped position, not a single
            // item.
            listener.userHasClickedOnContent(viewModel.getReadLaterList().getValue(), position, getUserPath());
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position)
    {
        // The bounds check rejects positions that no longer fit the list, for example -1, or a
        // position equal to the size after the list shrank.
        if (viewModel != null && viewModel.getReadLaterList() != null && viewModel.getReadLaterList().getValue() != null && position
                >= 0 && position < viewModel.getReadLaterList().getValue().size()) {
            ContentLight contentLight = viewModel.getReadLaterList().getValue().get(position);
            listener.userHasClickedOnReadLaterButton(contentLight);
            viewModel.tagClickOnReadLaterButton(contentLight);
        }
    }

    @Override
    public void userHasClickedOnRightButton()
    {
        // nothing here
    }

    @Override
    public void userHasClickedOnToolbar()
    {
        if (recyclerView != null) {
            // A toolbar tap scrolls the list back to the top.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getFragmentLayout()
    {
        return R.layout.fragment_read_later_list;
    }

    @Override
    public int getLoadingView()
    {
        // These overrides give the base class the resource ids of the loading, network-error,
        // no-data and swipe-refresh views in this layout.
        return R.id.loading_view;
    }

    @Override
    public int getNetworkErrorView()
    {
        return R.id.no_network_view;
    }

    @Override
    public int getNoDataView()
    {
        return R.id.no_data_view;
    }

    @Override
    public int getSwipeRefreshLayout()
    {
        return R.id.content_list_swiperefreshlayout;
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh forces a reload, which bypasses the cache window but not the guard
        // against a load already in progress.
        viewModel.refresh(true);
    }

    public interface Listener extends ContentListFragmentListener
    {
        void userHasClickedOnConnexionMessage();
    }
}
