/*
 * Shows a survey's detail screen through the native detail framework. It builds a
 * SurveyDetailFragmentViewModel from the fragment's content and user path, and a SurveyAdapter
 * that reports back to this fragment. Vote taps are passed to the view model, and header image
 * taps open the content's gallery through the fragment listener. The view model's initial loading
 * state toggles the loading view and reports failure with a toast.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

import java.util.List;

public class SurveyDetailFragment extends NativeContentDetailFragment<SurveyDetailFragment.Listener, SurveyDetailFragmentViewModel> implements SurveyAdapter.Listener {

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnGallery(ContentBase content, List<Image> images);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        if (getViewLifecycleOwner() != null) {
            this.viewModel.getInitialLoadingState().observe(getViewLifecycleOwner(), new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resourceState) {
                    // Null states, and updates that arrive while loadingView is null, are ignored.
                    if (resourceState == null || loadingView == null) return;

                    // A final state hides the loader, and a final failure first shows a short
                    // generic error toast. Any non-final state shows the loader.
                    if (resourceState.isFinal()) {
                        if (!resourceState.isSuccess())
                            Toast.makeText(getContext(), getResources().getString(R.string.common_error_unknow), Toast.LENGTH_SHORT).show();

                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void userHasClickedOnHeaderImage() {
        // Does nothing without an attached listener; otherwise it opens the gallery with the view
        // model's content and all of that content's images.
        if (listener != null) {
            ContentBase baseContent = this.viewModel.getContent();
            listener.userHasClickedOnGallery(baseContent, baseContent.getImages());
        }
    }

    @Override
    public void userHasClickedOnVoteForSurvey(SurveyOption option, int position) {
        // The option and its list position go unchanged to the view model, which performs the
        // vote.
        if (this.viewModel != null) this.viewModel.voteForSurvey(option, position);
    }

    @Override
    public SurveyDetailFragmentViewModel createViewModel() {
        // ViewModelProvider scopes the model to this fragment, so repeated calls reuse one
        // instance and the factory's arguments only apply when it is first created.
        SurveyDetailFragmentViewModel.Factory viewModelFactory = new SurveyDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getUserPath());
        return new ViewModelProvider(this, viewModelFactory).get(SurveyDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter() {
        // The fragment is passed twice: once as the listener for votes and header taps, and once
        // as the adapter's provider.
        return new SurveyAdapter(this, getAdLoaderHelper(), getTaboolaLoaderHelper(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
