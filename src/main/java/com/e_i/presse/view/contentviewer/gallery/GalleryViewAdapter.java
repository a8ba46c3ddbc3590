/*
 * Turns the view model's gallery items into ViewPager pages. An image item inflates an image page
 * that loads a big, uncropped version of its URL and reports taps to the Listener. An ad item
 * inflates an ad page filled with the AdManagerAdView that the Provider returns for its ad number.
 * Both callbacks are held weakly, and the fragment passes in the list through setItems once the
 * view model posts it.
 */
package com.e_i.presse.view.contentviewer.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class GalleryViewAdapter extends PagerAdapter {

    /**
     * Weak references keep the adapter from holding on to the fragment; get() returns null once
     * the fragment is collected.
     */
    private final WeakReference<Provider> providerReference;
    private final WeakReference<Listener> listenerReference;

    private List<GalleryFragmentViewModel.GalleryItem> items;

    public GalleryViewAdapter(Listener listener, Provider provider) {
        this.items = new ArrayList<>();
        listenerReference = new WeakReference<>(listener);
        providerReference = new WeakReference<>(provider);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int i) {
        View view = null;

        // An index with no item, a null item or an unknown item type falls through to an empty
        // placeholder page.
        if (items != null && items.size() > 0 && i < items.size()) {
            GalleryFragmentViewModel.GalleryItem galleryItem = items.get(i);
            if (galleryItem != null) {

                LayoutInflater inflater = LayoutInflater.from(container.getContext());

                if (galleryItem instanceof GalleryFragmentViewModel.ImageItem) {

                    view = inflater.inflate(R.layout.content_image_view, container, false);

                    ImageView imageView = view.findViewById(R.id.image_content_for_viewpager);
                    imageView.setAdjustViewBounds(true);
                    String imageUrl = ((GalleryFragmentViewModel.ImageItem) galleryItem).image.getUrl();
                    // An empty URL leaves the image view without a picture, but it still reacts to
                    // taps.
                    if(!StringUtils.isEmpty(imageUrl)){
                        ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForBigNotCroppedDisplay(imageUrl), ImageView.ScaleType.CENTER);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listenerReference.get() != null) {
                                listenerReference.get().onClick();
                            }
                        }
                    });

                } else if (galleryItem instanceof GalleryFragmentViewModel.AdItem) {
                    view = inflater.inflate(R.layout.content_pub_view, container, false);

                    // An ad view may already be attached to a parent, so it is detached first;
                    // Android refuses to add a view that already has a parent.
                    AdManagerAdView adView = providerReference.get().getDfpAdAtPosition(((GalleryFragmentViewModel.AdItem) galleryItem).adNumber);
                    if (adView != null) {
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        ((ViewGroup) view).addView(adView);
                    }
                }
            }
        }

        if(view == null){
            view = new View(container.getContext());
        }

        // PagerAdapter requires the page to be added here. The returned view is the key that
        // isViewFromObject matches and destroyItem removes.
        container.addView(view);

        return view;
    }

    /**
     * A null list is ignored and the current items stay. The list is stored by reference, not
     * copied.
     */
    public void setItems(List<GalleryFragmentViewModel.GalleryItem> items) {
        if (items != null) {
            this.items = items;
            // With PagerAdapter's default getItemPosition, pages already created stay as they are;
            // only pages created later use the new list.
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    public interface Listener {
        void onClick();
    }

    public interface Provider {
        AdManagerAdView getDfpAdAtPosition(int position);
    }
}
