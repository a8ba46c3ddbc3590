/*
 * Abstract header row for the native detail list: it shows the headline, the title and the first
 * header image. Restricted content gets a subscribe icon before the title. The view ids are fixed,
 * and the layout comes from the view passed to the constructor. The base bind applies the zoom to
 * the headline and title before displayContent fills them. Taps on an image go to a listener held
 * through a weak reference.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.utils.ImageLoadingUtils;

import java.lang.ref.WeakReference;

public abstract class NativeHeaderViewHolder extends NativeDefaultViewHolder {

    private WeakReference<Listener> listenerWeakReference;
    protected CustomTextView headlineTextView;
    private CustomTextView titleTextView;
    protected ImageView contentIconImageView;
    protected ImageView imageView;

    public NativeHeaderViewHolder(View itemView, Listener listener) {
        super(itemView);

        this.listenerWeakReference = new WeakReference<>(listener);

        // The ids come from private getters, so subclasses cannot change them. The image view may
        // be missing from a layout, and displayContent checks for that.
        this.headlineTextView = itemView.findViewById(getHeadlineTextViewId());
        this.titleTextView = itemView.findViewById(getTitleTextViewId());
        this.imageView = itemView.findViewById(getImageViewId());
    }

    private void displayContent(NativeContentDetailFragmentViewModel.HeaderItem headerItem) {
        if (headerItem != null) {
            if (!StringUtils.isEmpty(headerItem.headline)) {
                headlineTextView.setText(headerItem.headline);
                headlineTextView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the headline's space in the layout.
                headlineTextView.setVisibility(View.INVISIBLE);
            }

            if (headerItem.isRestricted) {
                // Puts the subscribe drawable before the title text to mark restricted content.
                TextExtensionsKt._setImageBeforeText(titleTextView, R.drawable.ic_subscribe, headerItem.title, true);
            } else {
                titleTextView.setText(headerItem.title);
            }

            if (imageView != null) {

                if (headerItem.images != null && headerItem.images.size() > 0) {
                    // Only the first image is shown. Its URL is turned into the big-display
                    // variant, and the image is cropped to fill the view.
                    Image image = headerItem.images.get(0);

                    ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForBigDisplay(image.getUrl()), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP);

                    // An empty caption leaves whatever content description the view already had.
                    if (!StringUtils.isEmpty(image.getCaption())) {
                        imageView.setContentDescription(image.getCaption());
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listenerWeakReference.get() != null) {
                                listenerWeakReference.get().userHasClickedOnHeaderImage();
                            }
                        }
                    });
                } else {
                    // Without images the placeholder is stretched to the view bounds instead of
                    // cropped.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.sh_placeholder);
                }
            }
        }
    }

    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        if (item instanceof NativeContentDetailFragmentViewModel.HeaderItem) {
            displayContent((NativeContentDetailFragmentViewModel.HeaderItem) item);
        }
    }

    /**
     * Called from the base bind, so the text size is set before displayContent sets the text.
     */
    public void handleZoomLevelChange(float zoomLevel) {
        headlineTextView.setTextSizeWithZoom(zoomLevel);
        titleTextView.setTextSizeWithZoom(zoomLevel);
    }

    private int getHeadlineTextViewId() {
        return R.id.headline_textview;
    }

    private int getImageViewId() {
        return R.id.imageview;
    }

    private int getTitleTextViewId() {
        return R.id.title_textview;
    }

    public interface Listener {
        void userHasClickedOnHeaderImage();
    }

}
