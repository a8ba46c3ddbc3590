/*
 * Supplies the thumbnail pages of the reader's top gallery, one tappable view per image path, and
 * reports each tap by position to a listener; in this program that listener is
 * PdfFormatReaderFragment. setItem swaps the path list and then tells the pager to refresh.
 */
package com.e_i.presse.view.pdfreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class PdfFormatReaderGalleryAdapter extends PagerAdapter {

    /**
     * Held weakly, so the adapter does not by itself keep the listener reachable; taps are dropped
     * once the listener has been collected.
     */
    private final WeakReference<PdfFormatReaderGalleryAdapterListener> listenerReference;
    private List<String> imagePaths;

    public interface PdfFormatReaderGalleryAdapterListener {

        void userHasClickedOnItem(int position);
    }

    public PdfFormatReaderGalleryAdapter(PdfFormatReaderGalleryAdapterListener listener, List<String> imagePaths) {
        this.listenerReference = new WeakReference<>(listener);
        this.imagePaths = imagePaths;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView;
        // The wrapping layout, not the image, carries the click listener, and it is also the key
        // object returned to the pager.
        LinearLayout linearLayout = new LinearLayout(container.getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this item was built.
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnItem(position);
                }
            }
        });

        imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        linearLayout.addView(imageView);

        String pathToImage = imagePaths.get(position);
        // An empty path gets the placeholder stretched to fill the item instead of loading a file.
        if (!StringUtils.isEmpty(pathToImage)){
            ImageLoadingUtils.loadImageFromFile(imageView, pathToImage, R.drawable.sh_placeholder);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.sh_placeholder);
        }

        container.addView(linearLayout);

        return linearLayout;
    }

    public void setItem(List<String> imagePaths) {
        if (imagePaths != null) {
            this.imagePaths = imagePaths;
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast matches the LinearLayout created in instantiateItem.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
