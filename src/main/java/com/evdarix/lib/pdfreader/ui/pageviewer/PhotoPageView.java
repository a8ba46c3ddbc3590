/*
 * Displays one decoded image with a zoom-and-pan helper attached, a bold title bar at the top and
 * an italic caption bar at the bottom, both on translucent black over the image. Tapping the image
 * shows or hides the two bars together. showPage decodes the image from a file and fills the
 * texts, recycleBitmap releases that image when the page is discarded, and onMeasure places the
 * children by hand.
 */
package com.evdarix.lib.pdfreader.ui.pageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

public final class PhotoPageView extends FrameLayout {
    @NonNull
    private final ImageView photoView;

    @NonNull
    private final TextView titleView;

    @NonNull
    private final TextView captionView;

    /**
     * Adds pinch zoom and panning to photoView; it must be told through update whenever the
     * drawable changes.
     */
    @NonNull
    private final PhotoViewAttacher photoAttacher;

    /**
     * Last decoded image, kept so recycleBitmap can release it; null before showPage or when
     * decoding fails.
     */
    @Nullable
    private Bitmap currentBitmap;

    /**
     * Create a document page view
     */
    public PhotoPageView(@NonNull final Context context) {
        super(context);

        // Ten density-independent pixels in device pixels; at a density of 2.0 this is 20.
        final int padding = Math.round(10.0f * context.getResources().getDisplayMetrics().density);

        photoView = new ImageView(context);
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // If either bar is hidden both are shown, otherwise both are hidden, so the two
                // always end in the same state.
                if (titleView.getVisibility() == GONE || captionView.getVisibility() == GONE) {
                    titleView.setVisibility(VISIBLE);
                    captionView.setVisibility(VISIBLE);

                } else {
                    titleView.setVisibility(GONE);
                    captionView.setVisibility(GONE);
                }
            }
        });
        addView(photoView);

        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(0x99000000);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(20.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);

        captionView = new TextView(context);
        captionView.setTextColor(0xffffffff);
        captionView.setPadding(padding, padding, padding, padding);
        captionView.setBackgroundColor(0x99000000);
        captionView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        captionView.setTextSize(16.0f);
        captionView.setGravity(Gravity.CENTER);
        addView(captionView);

        photoAttacher = new PhotoViewAttacher(photoView);
        // Same toggle as the click listener above, for taps the zoom helper reports on the photo.
        photoAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(final ImageView view, final float x, final float y) {
                if (titleView.getVisibility() == GONE || captionView.getVisibility() == GONE) {
                    titleView.setVisibility(VISIBLE);
                    captionView.setVisibility(VISIBLE);

                } else {
                    titleView.setVisibility(GONE);
                    captionView.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Each child's measured size is written back into its layout params, so the frame's own
        // measure pass below keeps those sizes.
        photoView.measure(widthMeasureSpec, heightMeasureSpec);
        photoView.getLayoutParams().width = photoView.getMeasuredWidth();
        photoView.getLayoutParams().height = photoView.getMeasuredHeight();
        photoView.setX(0.0f);
        photoView.setY(0.0f);

        // The bare UNSPECIFIED mode is a height spec of size zero with no limit, so the bar takes
        // the height its text needs.
        titleView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        titleView.getLayoutParams().width = titleView.getMeasuredWidth();
        titleView.getLayoutParams().height = titleView.getMeasuredHeight();
        titleView.setX(0.0f);
        titleView.setY(0.0f);

        captionView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        captionView.getLayoutParams().width = captionView.getMeasuredWidth();
        captionView.getLayoutParams().height = captionView.getMeasuredHeight();
        captionView.setX(0.0f);
        // Pins the caption to the bottom edge: with a height of 1000 and a caption measured at 80,
        // it is placed at y 920.
        captionView.setY(height - captionView.getMeasuredHeight());

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Show a page
     */
    public void showPage(@NonNull final String path, @Nullable final String title, @Nullable final String caption) {
        // A file that cannot be decoded yields null, leaving the image view empty.
        currentBitmap = BitmapFactory.decodeFile(path);
        photoView.setImageBitmap(currentBitmap);
        // A null title or caption leaves the previously set text in place.
        if (title != null) {
            titleView.setText(title);
        }
        if (caption != null) {
            captionView.setText(caption);
        }
        photoAttacher.update();
    }

    /**
     * Recycle the image
     */
    public void recycleBitmap() {
        // Does nothing if no image was decoded; a recycled bitmap cannot be drawn, so the page is
        // not meant to be shown again after this.
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
    }
}
