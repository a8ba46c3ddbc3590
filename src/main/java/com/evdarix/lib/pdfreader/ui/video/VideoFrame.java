/*
 * Wraps a VideoView that has a media controller and keeps it centered in the frame whenever it
 * measures smaller than the frame; play and setVideoURI pass straight through to the video view.
 */
package com.evdarix.lib.pdfreader.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;

/**
 * 居中显示视频的黑色帧布局
 */
public final class VideoFrame extends FrameLayout {

    @NonNull
    private final VideoView videoView;

    public VideoFrame(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        addView(videoView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The video view measures itself from the frame's specs, and its layout params are then
        // fixed to that size, so super.onMeasure, called last, measures it at exactly that size.
        videoView.measure(widthMeasureSpec, heightMeasureSpec);
        videoView.getLayoutParams().width = videoView.getMeasuredWidth();
        videoView.getLayoutParams().height = videoView.getMeasuredHeight();
        if(width > videoView.getLayoutParams().width) {
            // Centering uses the integer half of the leftover space; e.g. a frame 1080 wide with a
            // 720-wide video gives x 180. When the video is as large as the frame or larger, it is
            // pinned at 0.
            videoView.setX((width - videoView.getLayoutParams().width) / 2);
        } else {
            videoView.setX(0f);
        }
        if(height > videoView.getLayoutParams().height) {
            videoView.setY((height - videoView.getLayoutParams().height) / 2);
        } else {
            videoView.setY(0f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void play() {
        videoView.start();
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }
}
