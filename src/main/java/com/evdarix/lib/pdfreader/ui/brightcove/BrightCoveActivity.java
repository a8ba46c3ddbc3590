/*
 * Plays a single Brightcove video full-screen. It reads an API key and a video id from the
 * launching intent's extras, looks the video up through the Catalog, and adds and starts it in the
 * layout's video view once found. Without an API key it logs the problem and closes at once.
 */
package com.evdarix.lib.pdfreader.ui.brightcove;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.evdarix.lib.pdfreader.R;

public final class BrightCoveActivity extends BrightcovePlayer
{
  /* *********************************************************************************************
   * Constants
   */
  private static final @NonNull  String                   TAG = BrightCoveActivity.class.getSimpleName();

  /* *********************************************************************************************
   * Override
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    final Bundle extras = getIntent().getExtras();

    setContentView(R.layout.activity_brightcove);
    final BrightcoveExoPlayerVideoView videoView = findViewById(R.id.brightcove_video_view);

    final String ApiKey = extras != null ? extras.getString("EXTRA_API_KEY") : null;
    if (ApiKey != null)
    {
      // The lookup is asynchronous. The view is filled and playback starts only in onVideo, and
      // failures are just logged.
      new Catalog(ApiKey).findVideoByID(extras.getString("EXTRA_VIDEO_ID"), new VideoListener()
      {
        @Override
        public void onVideo(Video video)
        {
          videoView.add(video);
          videoView.start();
        }

        @Override
        public void onError(String error)
        {
          Log.e(TAG, "Error during Brightcove video load: " + error);
        }
      });
    }
    else
    {
      Log.d(TAG, "Brightcove API key is null in activity bundle");
      // Nothing can be loaded without a key, so the activity closes instead of showing an empty
      // player.
      this.finish();
    }
  }
}
