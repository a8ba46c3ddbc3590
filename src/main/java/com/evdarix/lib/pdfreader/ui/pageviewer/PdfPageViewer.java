/*
 * Shows a full-screen, swipeable run of photos read from a slideshow description, with a white
 * close icon drawn over them. A caller creates the viewer, may register a close listener, then
 * calls loadDocument with a base folder and a file name. The parsed document supplies the photo
 * list, and a pager adapter builds one PhotoPageView per position, pointing it at an image under
 * the folder's resources subfolder. Pages leaving the pager have their bitmaps recycled before
 * they are removed.
 */
package com.evdarix.lib.pdfreader.ui.pageviewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdarix.lib.pdfreader.R;
import com.evdarix.lib.pdfreader.util.plist.AssetLoader;
import com.evdarix.lib.pdfreader.xml.PlistException;
import com.evdarix.lib.pdfreader.slideshow.Photo;
import com.evdarix.lib.pdfreader.slideshow.Slideshow;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class PdfPageViewer extends FrameLayout {
    @NonNull
    private static final String TAG = "b";

    /**
     * Hosts the photo pages; its adapter is installed only when loadDocument ends with a document,
     * so it shows nothing before that.
     */
    @NonNull
    private final ViewPager viewPager;

    /**
     * Parsed slideshow, null until a load succeeds; the adapter also reads it for the title shown
     * on every page.
     */
    @Nullable
    private Slideshow document;

    /**
     * May be null, in which case tapping the close icon does nothing.
     */
    private OnCloseButtonClickListener closeListener;

    /**
     * Create a page viewer
     */
    public PdfPageViewer(@NonNull final Context context) {
        super(context);

        viewPager = new ViewPager(context);
        // -1 by -1 is match-parent in both directions, so the pager fills the frame.
        viewPager.setLayoutParams(new LayoutParams(-1, -1));
        addView(viewPager);

        final ImageView close = new ImageView(context);
        close.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        close.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_pdf_reader_close));
        close.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        close.setOnClickListener(v -> onCloseClicked(v));
        // Added after the pager, so the frame draws it on top of the pages, at its default
        // top-start position.
        addView(close);

        setBackgroundColor(0xff000000);
    }

    private void onCloseClicked(final View view) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Load document
     */
    public void loadDocument(@NonNull final String path, @NonNull final String filename) {
        try {
            // The description is read from path/filename; a null locale means no locale-specific
            // formatting is applied to the joined string.
            document = new Slideshow(AssetLoader.read(String.format((Locale) null, "%s/%s", path, filename)));

        } catch (final IOException | PlistException e) {
            // Read or parse failures are only logged, and the adapter setup below is skipped when
            // no document exists.
            Log.e(TAG, e.getLocalizedMessage());
        }

        if (document != null) {
            final List<Photo> photos = document.getPhotos();
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
                    // instantiateItem returns the page view itself as the key, so an identity
                    // comparison is enough.
                    return view == object;
                }

                @Override
                public int getCount() {
                    return photos.size();
                }

                @Override
                public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
                    final PhotoPageView view = (PhotoPageView) object;
                    // Frees the decoded image of a page that has left the pager's kept range,
                    // before the view is detached.
                    view.recycleBitmap();
                    container.removeView(view);
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                    final Photo photo = photos.get(position);

                    final PhotoPageView view = new PhotoPageView(getContext());
                    // Images live under a resources subfolder of the same base path: base docs and
                    // photo url a.jpg give docs/resources/a.jpg. Each page shows the document's
                    // title with its own caption.
                    view.showPage(String.format((Locale) null, "%s/resources/%s", path, photo.getUrl()), document.getTitle(), photo.getCaption());

                    container.addView(view);

                    return view;
                }
            });
        }
    }

    /**
     * Set the close button listner
     */
    public void setCloseButtonClickListener(final OnCloseButtonClickListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseButtonClickListener {
        void onClose();
    }
}
