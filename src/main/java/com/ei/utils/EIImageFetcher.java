/*
 * Downloads and decodes one image on a background thread and sets it on the given ImageView on the
 * UI thread. The image is given at construction as either a URL or its string form. The string is
 * parsed only in doInBackground, so a malformed one is caught there and no image is set.
 */
package com.ei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper to load images with an AsyncTask
 */
@Deprecated
public class EIImageFetcher extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;
    private String urlStringToDecode;
    private URL urlToDecode;

    public EIImageFetcher(ImageView imageView, String urlStringToDecode) {
        this.imageView = imageView;
        this.urlStringToDecode = urlStringToDecode;
    }

    public EIImageFetcher(ImageView imageView, URL urlToDecode) {
        this.imageView = imageView;
        this.urlToDecode = urlToDecode;
    }

    public void execute() {
        // The empty argument only satisfies the varargs execute; doInBackground ignores its
        // parameters.
        this.execute("");
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Bitmap bmToReturn = null;
        try {
            if (urlToDecode == null) {
                urlToDecode = new URL(this.urlStringToDecode);
            }
            URLConnection conn = urlToDecode.openConnection();
            InputStream in = conn.getInputStream();
            bmToReturn = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return bmToReturn;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        // A null result from a failed download or undecodable data leaves the view's current image
        // in place.
        if (result != null && result.getHeight() > 0) {
            imageView.setImageBitmap(result);
        }
    }
}
