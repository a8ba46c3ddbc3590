/*
 * Loads images into an ImageView through the shared Picasso singleton, from URLs, local files or
 * drawable resources, optionally with a placeholder drawable and a crop anchored at the top.
 * initialize installs that singleton with an OkHttp-backed downloader, so it has to run before the
 * first Picasso.get() for the client to be used. The URL and file loaders go through loadImage,
 * which resolves the placeholder and forwards an optional callback. The two crop loaders build
 * their own requests.
 */
package com.e_i.presse.view.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.e_i.presse.core.utils.StringUtils;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import jp.wasabeef.picasso.transformations.CropTransformation;

import okhttp3.OkHttpClient;

public class ImageLoadingUtils {

    /**
     * A null view does nothing. A placeholderRes of 0 means no placeholder or error drawable is
     * set. The callback may be null.
     */
    private static void loadImage(final ImageView imageView, final Uri imageUri, final int placeholderRes, final Callback callback) {
        if (imageView != null) {
            final Drawable placeholderDrawable = (placeholderRes != 0) ? ContextCompat.getDrawable(imageView.getContext(), placeholderRes) : null;

            final RequestCreator requestCreator = Picasso.get().load(imageUri);

            if (placeholderDrawable != null) {
                // The same drawable serves as the error image, so a failed load keeps showing the
                // placeholder.
                requestCreator.placeholder(placeholderDrawable).error(placeholderDrawable);
            }
            requestCreator.into(imageView, callback);
        }
    }





    public static void loadImageAndCropFromTop(final ImageView imageView, final int imageViewWidth, final int imageViewHeight,  final String imageUrl,  final int placeholderRes){
        if (imageView != null && !StringUtils.isEmpty(imageUrl))
        {

            final Drawable placeholderDrawable = (placeholderRes != 0) ? ContextCompat.getDrawable(imageView.getContext(), placeholderRes) : null;

            // The image is cropped to imageViewWidth by imageViewHeight, keeping the horizontal
            // centre and the top edge.
            final RequestCreator requestCreator = Picasso.get().load(imageUrl).transform(new CropTransformation(imageViewWidth, imageViewHeight, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP));

            if (placeholderDrawable != null)
                requestCreator.placeholder(placeholderDrawable).error(placeholderDrawable);

            requestCreator.into(imageView);
        }
    }


    public static void loadImageFromFile(final ImageView imageView, final String filePath, final int placeholderRes){
        if (!StringUtils.isEmpty(filePath)) {
            final File imageFile = new File(filePath);
            if (imageFile.exists()) {
                // A path with no existing file is skipped, so the view keeps whatever it already
                // shows.
                loadImage(imageView, Uri.fromFile(imageFile), placeholderRes, null);
            }
        }
    }

    public static void loadImageFromUrl(final ImageView imageView, final String imageUrl, final ImageView.ScaleType scaleTypeWhenLoaded)
    {
        // Passing placeholder 0 takes the no-callback branch below, so the view keeps its current
        // scale type.
        loadImageFromUrl(imageView, imageUrl, 0, scaleTypeWhenLoaded);
    }

    public static void loadImageResizeAndCropFromTop(final ImageView imageView, final int imageViewWidth, final int imageViewHeight,  final String imageUrl,  final int placeholderRes){
        if (imageView != null && !StringUtils.isEmpty(imageUrl))
        {

            final Drawable placeholderDrawable = (placeholderRes != 0) ? ContextCompat.getDrawable(imageView.getContext(), placeholderRes) : null;

            // A height of 0 in resize keeps the aspect ratio. For example, a 1200x800 source with
            // width 600 becomes 600x400, and a 600x300 crop then drops the bottom 100 pixels.
            final RequestCreator requestCreator = Picasso.get().load(imageUrl).resize(imageViewWidth, 0).transform(new CropTransformation(imageViewWidth, imageViewHeight, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP));

            if (placeholderDrawable != null)
                requestCreator.placeholder(placeholderDrawable).error(placeholderDrawable);

            requestCreator.into(imageView);
        }
    }

    public static void loadImageFromUrl(final ImageView imageView, final String imageUrl, final int placeholderRes, final ImageView.ScaleType scaleTypeWhenLoaded)
    {
        if (imageView != null && !StringUtils.isEmpty(imageUrl))
        {
            if (placeholderRes != 0)
            {
                // FIT_XY stretches the placeholder over the whole view. onSuccess swaps in the
                // requested scale type once the image arrives.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                final Callback loadImageCallback = new Callback()
                {
                    @Override
                    public void onSuccess() { imageView.setScaleType(scaleTypeWhenLoaded); }

                    @Override
                    public void onError(final Exception e) {
                        // On failure the placeholder is set again with FIT_XY, matching how it
                        // looked during loading.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), placeholderRes));
                    }
                };

                ImageLoadingUtils.loadImage(imageView, Uri.parse(imageUrl), placeholderRes, loadImageCallback);
            }
            else {
                ImageLoadingUtils.loadImage(imageView, Uri.parse(imageUrl), 0, null);
            }
        }
    }

    /**
     * Picasso.setSingletonInstance throws if a singleton already exists, so this runs once. Null
     * arguments skip it and leave Picasso's default instance.
     */
    public static void initialize(final Context applicationContext, final OkHttpClient okHttpClient) {
        if (applicationContext != null && okHttpClient != null) {
            final Picasso.Builder builder = new Picasso.Builder(applicationContext);
            builder.downloader(new OkHttp3Downloader(okHttpClient));
            Picasso.setSingletonInstance(builder.build());
        }
    }

    public static void loadImageFromResource(final ImageView imageView, final int drawableResourceId) {
        if (imageView != null && drawableResourceId != 0) {
            // Resource id 0 is skipped.
            Picasso.get().load(drawableResourceId).into(imageView);
        }
    }

    /**
     * Adds no members. It lets callers pass the Picasso callback under this class's name.
     */
    public static abstract class Callback implements com.squareup.picasso.Callback { }
}
