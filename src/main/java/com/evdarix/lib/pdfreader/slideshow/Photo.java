/*
 * Builds one slideshow picture from a plist-style map, taking URL, caption, width and height from
 * their keys and defaulting to an empty string or 0 when a key is absent.
 */
package com.evdarix.lib.pdfreader.slideshow;

import androidx.annotation.NonNull;

import java.util.Map;

public final class Photo {

	@NonNull
	private final String			mCaption;
	@NonNull
	private final String			mUrl;
	private final int				mWidth;
	private final int				mHeight;

	public Photo (@NonNull Map<String, Object> data) {
		
		this.mUrl		= (data.containsKey("MLPictureURL")) ? (String) data.get("MLPictureURL") : "";
		this.mCaption	= (data.containsKey("MLPictureCaption")) ? (String) data.get("MLPictureCaption") : "";
		// Values present under the size keys must be Integer, or the cast throws
		// ClassCastException.
		this.mWidth		= (data.containsKey("MLPictureWidth")) ? (Integer) data.get("MLPictureWidth") : 0;
		this.mHeight	= (data.containsKey("MLPictureHeight")) ? (Integer) data.get("MLPictureHeight") : 0;
	}

	@NonNull
	public String getUrl() {
		return this.mUrl;
	}

	@NonNull
	public String getCaption() {
		return this.mCaption;
	}
}
