// Stand-in for com.brightcove.player.view.BrightcoveExoPlayerVideoView (Brightcove Player SDK, not
// served by any registry here). It holds the videos added to it but has no player: it stays empty.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveExoPlayerVideoView extends FrameLayout {

    private final List<Video> playlist = new ArrayList<>();

    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds {@code video} to the play list. */
    public void add(Video video) {
        playlist.add(video);
    }

    /** Would play the play list; there is no player behind this view, so nothing is shown. */
    public void start() {
    }
}
