// Stand-in for com.brightcove.player.view.BrightcovePlayer (Brightcove Player SDK, not served by any
// registry here): the activity base of a Brightcove player screen.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {
}
