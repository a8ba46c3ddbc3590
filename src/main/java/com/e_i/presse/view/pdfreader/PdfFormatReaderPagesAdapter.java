/*
 * Supplies zoomable full-size page images to the reader's main pager, one inflated page layout per
 * path. Taps on a page are passed to the pager container, where the fragment's click listener
 * toggles the overlay.
 */
package com.e_i.presse.view.pdfreader;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

class PdfFormatReaderPagesAdapter extends PagerAdapter {

    private List<String> imagePaths;

    public PdfFormatReaderPagesAdapter(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        View view = layoutInflater.inflate(R.layout.reader_pdf_format_page_layout, container, false);
        String pathToImg = imagePaths.get(position);

        PhotoView photoView = view.findViewById(R.id.imgDisplay_PV);
        photoView.setZoomable(true);
        photoView.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.text_color_black));
        // PhotoView handles touches for zooming, so taps and long presses are re-sent as clicks on
        // the pager. The long-press handler returns the result of performClick as its consumed
        // flag.
        photoView.setOnClickListener(v -> container.performClick());
        photoView.setOnLongClickListener(v -> container.performClick());

        if (!StringUtils.isEmpty(pathToImg)) {
            // Decodes the file directly; if decoding fails the drawable is null and the view shows
            // nothing.
            photoView.setImageDrawable(Drawable.createFromPath(pathToImg));
        } else {
            // Without a path, the image and the progress area are hidden and the no-image view is
            // shown.
            photoView.setVisibility(View.GONE);
            view.findViewById(R.id.newsviewer_progress_layout).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.newsviewer_fullimage_noImg).setVisibility(View.VISIBLE);
        }

        container.addView(view);

        return view;
    }

    public void setItem(List<String> imagePaths) {
        if (imagePaths != null) {
            this.imagePaths = imagePaths;
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Assumes the root of the inflated page layout is a RelativeLayout; any other root type
        // would throw here.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }
}
