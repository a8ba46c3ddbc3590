/*
 * Shows one audio item in the native detail layout. A factory fed from the application builds its
 * view model, and an AudioAdapter is created with the fragment as both listener and provider. A
 * tap on the header image becomes an audio click for the fragment's own listener.
 */
package com.e_i.presse.view.detailcontent.nativeviews.audio;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

public class AudioDetailFragment extends NativeContentDetailFragment<AudioDetailFragment.Listener, AudioDetailFragmentViewModel> implements NativeAdapter.Listener {

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnAudio(Audio audio);
    }

    /**
     * Does nothing while the listener, view model or content is null. The content must be an
     * Audio, or the cast throws.
     */
    @Override
    public void userHasClickedOnHeaderImage() {
        if (listener != null && viewModel != null && viewModel.getContent() != null) {
            listener.userHasClickedOnAudio((Audio) viewModel.getContent());
        }
    }

    @Override
    public AudioDetailFragmentViewModel createViewModel() {
        AudioDetailFragmentViewModel.Factory factory = new AudioDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getUserPath());
        return new ViewModelProvider(this, factory).get(AudioDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter() {
        return new AudioAdapter(this, getAdLoaderHelper(), getTaboolaLoaderHelper(), this);
    }
}
