/*
 * A release directory on disk together with its manifest, which is parsed as soon as the Release
 * is built.
 */
package com.evdarix.foundation;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

public class Release {

    private static final String TAG = "MLFoundation";

    @NonNull
    private final Uri mPath;
    @NonNull
    private final ContentManifest mManifest;

    public Release(FoundationContext foundationContext, @NonNull Uri path) {
        mPath = path;
        mManifest = new ContentManifest(foundationContext, mPath);
    }

    public Release(FoundationContext foundationContext, File destination) {
        mPath = Uri.parse("file://" + destination.getAbsolutePath());
        mManifest = new ContentManifest(foundationContext, mPath);
    }

    public Release(FoundationContext foundationContext, String destination) {
        mPath = Uri.parse("file://" + destination);
        mManifest = new ContentManifest(foundationContext, mPath);
    }

    public String getContentType() {
        // Uses the first product in manifest order; an empty manifest makes the index throw.
        return getManifest().getProducts()[0].getContentType();
    }

    public ContentManifest getManifest() {
        return mManifest;
    }

    public Uri getPath() {
        return mPath;
    }

    /**
     * Checks only that manifest.xml exists under the path, not that it parses.
     */
    public static boolean checkIfValid(Uri path) {
        File manifest = new File(path.getPath() + ContentManifest.MANIFEST_FILE);

        return manifest.exists();
    }
}
