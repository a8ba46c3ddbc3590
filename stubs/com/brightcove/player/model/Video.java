// Stand-in for com.brightcove.player.model.Video (Brightcove Player SDK, not served by any registry here):
// a video of a Brightcove catalog.
package com.brightcove.player.model;

public class Video {
}
