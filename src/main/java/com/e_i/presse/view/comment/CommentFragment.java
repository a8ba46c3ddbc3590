/*
 * Shows the comments of a content item and lets a connected user post one. The caller sets the
 * public content field before onActivityCreated, and it is handed to the ViewModel through a
 * factory along with the application. The fragment observes five streams from the ViewModel:
 * content, the paged comments, the initial and further load states, and the comment-sent state.
 * The content result drives the loading views and the header's allowed and connected flags. The
 * paged list feeds the adapter. A posted comment goes through sendComment, and its outcome comes
 * back as a dialog, with the header told to clear its text on success.
 */
package com.e_i.presse.view.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.repository.CommentDataSource;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.MessageDialog;

public class CommentFragment extends LoadingFragmentBase<CommentFragment.Listener> implements  CustomToolbar.Listener, CommentAdapter.Listener{
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener{
        void userHasClickedOnConnectionButton();
    }

    private CustomToolbar toolbar;
    /**
     * Read only in onActivityCreated when building the factory, so it must be set before that. It
     * affects only the first creation of the ViewModel for this fragment.
     */
    public ContentBase content;
    private CommentAdapter adapter;
    private RecyclerView recyclerViewComment;
    private CommentFragmentViewModel viewModel;

    @Override
    public void handleAnalyticsTag() {
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_comment_layout;
    }

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CommentFragmentViewModel.Factory factory =
                new CommentFragmentViewModel.Factory(
                        BaseApplication.getApplication(),
                        content);

        viewModel = new ViewModelProvider(this,factory).get(CommentFragmentViewModel.class);

        // All observers use the view lifecycle owner, so they stop when the view is destroyed and
        // do not reach the nulled adapter.
        if (getViewLifecycleOwner() != null) {
            viewModel.getContent().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> contentBaseResource) {
                    // A successful result with no data is treated as nothing to show, and the
                    // fragment asks to go back. The loading views are still updated below.
                    if (contentBaseResource != null && contentBaseResource.isSuccess() && contentBaseResource.getData() == null) {
                        listener.userHasClickedOnBackButton();
                    }

                    handleLoading(contentBaseResource, true, false, false);
                    // Runs after every content change, so the header's flags follow the latest
                    // content and user state.
                    handleUpdate();
                }
            });

            viewModel.getComments().observe(getViewLifecycleOwner(), new Observer<PagedList<CommentDataSource.Item>>() {
                @Override
                public void onChanged(@Nullable PagedList<CommentDataSource.Item> commentBaseResource) {
                    if (commentBaseResource != null) {
                        // The PagedList is handed to the adapter, which diffs it with the paged
                        // callback and loads more pages as rows are bound.
                        adapter.submitList(commentBaseResource);
                    }
                }
            });

            viewModel.getInitialLoadStateLiveData().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase>>() {
                @Override
                public void onChanged(@Nullable Event<ResourceBase> event) {
                    if (event != null) {
                        // Called once per delivery; the resource may be null and is passed to
                        // handleLoading as is.
                        ResourceBase resource = event.getContentIfNotHandled();

                        handleLoading(resource, true, false, true);
                    }
                }
            });

            viewModel.getFurtherLoadStateLiveData().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase>>() {
                @Override
                public void onChanged(@Nullable Event<ResourceBase> event) {
                    if (event != null) {
                        ResourceBase resource = event.getContentIfNotHandled();

                        if (resource != null && resource.isNetworkError()) {
                        }
                    }
                }
            });

            viewModel.getCommentSentState().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<String>>>() {
                @Override
                public void onChanged(@Nullable Event<ResourceBase<String>> event) {
                    if (event != null) {
                        ResourceBase<String> resource = event.getContentIfNotHandled();

                        // Loading views follow every state of the send, including the in-progress
                        // one.
                        handleLoading(resource,true,false,false);

                        if (resource != null) {
                            // Only finished sends show a dialog. Success clears the header's text
                            // and shows the success message; any other finished state shows the
                            // failure message.
                            if (!resource.isLoading()) {
                                String message = "";
                                if (resource.isSuccess()) {
                                    message = getString(R.string.content_message_postcomment_ok);
                                    adapter.setShouldTextBeCleared(true);
                                } else {
                                    message =getString(R.string.content_message_postcomment_ko);
                                }

                                MessageDialog dialog = MessageDialog.newInstance(
                                        R.string.common_msg_info,
                                        message,
                                        R.string.common_action_ok,
                                        null);
                                dialog.show(getChildFragmentManager(),"messageDialog");
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setListener(this);
            toolbar.setLabelText(R.string.content_tab_comment);
            adapter = new CommentAdapter(this);
            recyclerViewComment = view.findViewById(R.id.comments_recyclerview);
            recyclerViewComment.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewComment.setAdapter(adapter);
            // With no item animator, header rebinds from notifyItemChanged and newly loaded pages
            // appear without animation.
            recyclerViewComment.setItemAnimator(null);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the toolbar's callback before dropping it, so a late toolbar event cannot reach
        // this fragment after its view is gone.
        toolbar.setListener(null);
        toolbar = null;
        adapter = null;
        recyclerViewComment = null;

        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnRightButton() {
    }

    @Override
    public void userHasClickedOnCommentButton(String title, String content) {
        if (viewModel != null) {
            // The result does not come back here; it arrives later through getCommentSentState.
            viewModel.sendComment(title, content);
        }
    }

    @Override
    public void userHasClickedOnConnectionButton() {
        // The analytics tag is recorded before the request to connect is passed to the hosting
        // listener.
        AnalyticsHelper.tagClickOnConnectionInComments();
        listener.userHasClickedOnConnectionButton();
    }

    @Override
    public void userHasClickedOnToolbar() {
        if (recyclerViewComment!=  null) {
            recyclerViewComment.smoothScrollToPosition(0);
        }
    }

    @Override
    public void refreshAfterUserClickOnNetworkError() {
        if (viewModel != null) {
            // Asks the ViewModel to load again after the user taps the network-error view.
            viewModel.refresh();
        }
    }

    /**
     * Pushes the header's flags from the current content value. It acts only on a successful
     * result with data while the adapter exists. When comments are allowed, both the allowed flag
     * and the connected flag, taken from whether getUser returns non-null, are set. Otherwise only
     * the allowed flag is cleared and the connected flag keeps its last value. Each setter rebinds
     * the header separately.
     */
    private void handleUpdate() {
        ResourceBase<ContentBase> resource = null;
        if (viewModel != null) {
            resource = viewModel.getContent().getValue();
        }

        if (resource != null && resource.isSuccess() && resource.getData() != null && adapter != null) {
            if (resource.getData().getAreCommentsAllowed()) {
                adapter.setAreCommentsAllowed(true);

                adapter.setUserConnected(viewModel.getUser() != null);
            } else {
                adapter.setAreCommentsAllowed(false);
            }
        }
    }
}
