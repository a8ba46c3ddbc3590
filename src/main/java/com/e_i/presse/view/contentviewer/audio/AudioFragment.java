/*
 * Plays one Audio from its source URL with Android's MediaPlayer, and acts as the
 * MediaPlayerControl behind a stock MediaController. onCreateView builds the player, the
 * controller and the touch and back-button handlers. onActivityCreated then gets a view model
 * seeded with the audio field; when its LiveData delivers the audio, the title is set and the
 * player is given the source URL and prepared asynchronously. onPrepared attaches the controller
 * and posts the start of playback. onDestroyView detaches the listeners, drops pending handler
 * work and releases the player, so each control method that touches the player checks it for null.
 */
package com.e_i.presse.view.contentviewer.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.FragmentBase;
import com.ei.utils.Log;
import com.google.android.material.snackbar.Snackbar;

/**
 * Audio viewer
 */
public class AudioFragment extends FragmentBase implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, MediaController.MediaPlayerControl, MediaPlayer.OnSeekCompleteListener {

    // region ------------------------------------------------------------------------------------------------------
    // Members

    /**
     * Audio to play
     */
    public Audio audio;

    /**
     * Bound to the looper of the thread that builds the fragment. It only carries the
     * start-of-playback task posted by onPrepared, and is cleared in onDestroyView before the
     * player is released.
     */
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private TextView titleTextView;

    /**
     * Last percent reported by onBufferingUpdate, 0 until the first report arrives. The
     * MediaController reads it through getBufferPercentage to draw its secondary progress.
     */
    private int bufferPercentage;

    // endregion ----------------------------------------------------------------------------------------------------

    public AudioFragment() {
        bufferPercentage = 0;
    }

    @Override
    public int getFragmentLayout() {
        // We return the layout of this fragment
        return R.layout.fragment_audio_layout;
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        // We assume it should NOT tu change the status bar state
        return false;
    }

    // region -------------------------------------------------------------------------------------------------
    // Media Controller

    @Override
    public void seekTo(int position) {
        // Before onCreateView or after onDestroyView there is no player, so controller calls in
        // those windows do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Without a player, position and duration both report 0, so the controller shows an empty
        // 0-length track.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * These three all return true, so the controller always offers pause, rewind and fast-forward.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return this.bufferPercentage;
    }

    // endregion -------------------------------------------------------------------------------------------------

    // region ------------------------------------------------------------------------------------------------------
    // Lifecycle events

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModel creation and register to LiveData
        AudioFragmentViewModel.Factory factory = new AudioFragmentViewModel.Factory(audio);
        // ViewModelProvider keeps the view model across configuration changes and calls the
        // factory only when none exists yet. After a rotation, the audio passed on first creation
        // is therefore kept.
        final AudioFragmentViewModel viewModel = new ViewModelProvider(this, factory).get(AudioFragmentViewModel.class);

        // We observe if we need to dismiss the fragment, eg Audio not available
        if (getViewLifecycleOwner() != null) {
            // We observe the data from the ViewModel
            viewModel.getAudio().observe(getViewLifecycleOwner(), new Observer<Audio>() {
                @Override
                public void onChanged(@Nullable final Audio vmAudio) {
                    // A null audio, for example when the audio field was never set, closes the
                    // screen through the listener instead of playing.
                    if (vmAudio != null) {
                        // We refresh the title
                        titleTextView.setText(vmAudio.getTitle());

                        // We launch preview
                        try {
                            // The player was created fresh in onCreateView and is still idle,
                            // which setDataSource requires. prepareAsync returns at once, and
                            // playback starts later from onPrepared.
                            mediaPlayer.setDataSource(vmAudio.getSourceUrl());
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            Log.e("Exception AudioFragment: " + e.getMessage());

                            // A snackbar needs a view to attach to, so the error is only logged
                            // once the view is gone.
                            if (getView() != null) {
                                // We show the alert
                                Snackbar.make(getView(), getString(R.string.common_error_unknow), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Alert user that has not possible to show the audio
                        // we just dismiss the view
                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            titleTextView = rootView.findViewById(R.id.title_video);
            mediaController = new MediaController(getContext());

            // We prepare the media player
            mediaPlayer = new MediaPlayer();
            // The stream type has to be set before preparation, which starts later in
            // onActivityCreated.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);

            // We add the touch listener
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each press-down reveals the controller. performClick keeps accessibility
                    // click handling, and returning true consumes every touch on the root view.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mediaController.show();
                    }

                    v.performClick();

                    return true;
                }
            });

            // Back button
            ImageView backButton = rootView.findViewById(R.id.back_button);

            // We update the margin
            ViewGroup.MarginLayoutParams buttonMarginParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            // The top margin equals the status bar height so the button sits below it. The left
            // margin is kept, and the right and bottom margins become 0.
            buttonMarginParams.setMargins(buttonMarginParams.leftMargin, ViewUtils.INSTANCE.getStatusBarHeight(rootView.getContext()), 0, 0);
            backButton.setLayoutParams(buttonMarginParams);

            // Listener
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        // The controller is shown in its own popup window, so it is hidden before
                        // the screen is left.
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        }

                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed and queued handler work is dropped before release, so no player
        // callback or posted start reaches a released player or a destroyed view.
        titleTextView = null;

        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        mediaPlayer = null;

        super.onDestroyView();
    }

    // endregion ---------------------------------------------------------------------------------------------------

    // region ------------------------------------------------------------------------------------------------------
    // MediaPlayer

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100, as reported by MediaPlayer.
        bufferPercentage = percent;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaplayer) {

        if (mediaController != null) {
            // The controller drives this fragment through the MediaPlayerControl methods. It is
            // anchored to the media_controller view only while the fragment view still exists.
            mediaController.setMediaPlayer(this);

            if (getView() != null) {
                mediaController.setAnchorView(getView().findViewById(R.id.media_controller));
            }
        }

        // Showing the controller and starting playback are deferred to a later turn of the
        // handler's loop. show(0) keeps the controller visible until it is hidden explicitly.
        handler.post(new Runnable() {
            public void run() {

                if (mediaController != null) {
                    mediaController.setEnabled(true);
                    mediaController.show(0);
                }

                if (mediaplayer != null) {
                    mediaplayer.start();
                }
            }
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /**
     * Returning false leaves the error unhandled, and MediaPlayer then calls its completion
     * listener, which is never set here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * The bottom navigation bar is hidden while this viewer is shown.
     */
    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
    // endregion ---------------------------------------------------------------------------------------------------

}
