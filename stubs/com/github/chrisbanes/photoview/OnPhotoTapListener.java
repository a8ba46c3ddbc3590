// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView library, not served by
// any registry here): told of a tap on the photo, at a fraction (0..1) of its width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
