/*
 * A MediaController that also serves as its own playback control, passing every call to one
 * MediaPlayer it owns. setSource loads a new URL or path asynchronously. When preparation
 * finishes, playback starts and the controls show for five seconds. Seeking is reported as
 * unavailable, and the fast-forward and rewind buttons are turned off through the super
 * constructor flag.
 */
package com.evdarix.lib.pdfreader.ui.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.MediaController;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

public final class AudioController extends MediaController implements MediaController.MediaPlayerControl
{
  /* *********************************************************************************************
   * Constants
   */
  private static final @NonNull String TAG = "a";

  /* *********************************************************************************************
   * Variables
   */
  private final @NonNull  MediaPlayer   player;
  private       @NonNull  String        currentSource;

  /* *********************************************************************************************
   * Constructor
   */
  public AudioController(@NonNull Context context)
  {
    // false disables the fast-forward and rewind buttons.
    super(context, false);
    this.player = new MediaPlayer();
    this.currentSource = "";

    this.setMediaPlayer(this);
    this.setBackgroundColor(0xFF000000);
    this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer)
      {
        mediaPlayer.start();
        AudioController.this.show(5000);
      }
    });
  }

  /* *********************************************************************************************
   * Public implementation
   */
  public void setSource(@NonNull String source)
  {
    // Asking for the source that is already loaded only shows the controls again, without
    // restarting playback.
    if (source.equals(this.currentSource))
    {
      this.show(5000);
    }
    else
    {
      // The source is recorded before loading. If setDataSource throws, a later call with the same
      // source therefore only shows the controls.
      this.currentSource = source;
      this.player.reset();
      try
      {
        this.player.setDataSource(source);
        // Preparation is asynchronous, and the OnPreparedListener set in the constructor starts
        // playback.
        this.player.prepareAsync();
      }
      catch (IOException e)
      {
        Log.e(TAG, String.format((Locale) null, "IOException on audio file: %s", source));
      }
    }
  }

  public void release()
  {
    // The player cannot be used after this, and this controller has no way to create a new one.
    this.player.release();
  }

  @Override
  public boolean canPause()
  {
    return true;
  }

  @Override
  public boolean canSeekBackward()
  {
    return false;
  }

  @Override
  public boolean canSeekForward()
  {
    return false;
  }

  @Override
  public int getAudioSessionId()
  {
    return this.player.getAudioSessionId();
  }

  @Override
  public int getBufferPercentage()
  {
    return (int) ((((float) this.player.getCurrentPosition()) / this.player.getDuration()) * 100);
  }

  @Override
  public int getCurrentPosition()
  {
    return this.player.getCurrentPosition();
  }

  @Override
  public int getDuration()
  {
    return this.player.getDuration();
  }

  @Override
  public boolean isPlaying()
  {
    return this.player.isPlaying();
  }

  @Override
  public void pause()
  {
    this.player.pause();
  }

  @Override
  public void seekTo(int pos)
  {
    this.player.seekTo(pos);
  }

  @Override
  public void start()
  {
    this.player.start();
  }
}
