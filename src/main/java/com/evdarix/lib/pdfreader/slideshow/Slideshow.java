/*
 * Builds a slideshow from a map: each entry of its "photos" list becomes a Photo in list order,
 * and the title, description and format fields are read as strings with an empty-string default.
 * Photos are exposed through a read-only view, and toString prints every field.
 */
package com.evdarix.lib.pdfreader.slideshow;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Slideshow {

    @NonNull
    private final String					mTitle;
    @NonNull
    private final String					mDescription;
    @NonNull
    private final String					mFormatVersion;
    @NonNull
    private final String					mFormatName;

    @NonNull
    private final List<Photo>				mPages;

    @SuppressWarnings("unchecked")
    public Slideshow (@NonNull Map<String, Object> data) {

        // A missing photos key yields an empty slideshow rather than a failure.
        List<Map<String, Object>> photos = (data.containsKey("photos")) ? (List<Map<String, Object>>) data.get("photos") : Collections.<Map<String, Object>>emptyList();
        this.mPages = new ArrayList<>(photos.size());
        for (Map<String, Object> o : photos) {
            this.mPages.add(new Photo(o));
        }

        this.mTitle			= (data.containsKey("MLSlideshowTitle")) ? (String) data.get("MLSlideshowTitle") : "";
        this.mDescription	= (data.containsKey("MLSlideshowDescription")) ? (String) data.get("MLSlideshowDescription") : "";
        this.mFormatVersion	= (data.containsKey("MLFormatVersion")) ? (String) data.get("MLFormatVersion") : "";
        this.mFormatName	= (data.containsKey("MLFormatName")) ? (String) data.get("MLFormatName") : "";
    }

    @NonNull
    public String getTitle() {
        return this.mTitle;
    }

    @NonNull
    public List<Photo> getPhotos() {
        // The view rejects changes but reflects the internal list, which is filled only in the
        // constructor.
        return Collections.unmodifiableList(this.mPages);
    }

    @Override
    public String toString() {
        // A null Locale tells String.format to apply no localization.
        return String.format((java.util.Locale) null, "mPages: %s\nmTitle: %s\nmDescription: %s\nmFormatVersion: %s\nmFormatName: %s", this.mPages.toString(), this.mTitle, this.mDescription, this.mFormatVersion, this.mFormatName);
    }
}
