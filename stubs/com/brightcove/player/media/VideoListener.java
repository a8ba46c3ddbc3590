// Stand-in for com.brightcove.player.media.VideoListener (Brightcove Player SDK, not served by any
// registry here): the answer of a catalog request.
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public abstract void onError(String error);
}
