/*
 * Shows one image inside an inflated detail layout, with optional loading and error groups around
 * it. The image source is a Bitmap, a Drawable or a drawable resource id, and onImageUpdated
 * applies them in that priority order. Sources set before inflateAndFillView wait in fields until
 * inflation binds the views. Sources set afterwards through the update methods are pushed straight
 * to the ImageView. onUpdateSuccess and onUpdateError let the caller switch the visible state once
 * a load elsewhere ends.
 */
package com.ei.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ei.R;

public class EIDetailImage extends EIDetailElement {
	protected Bitmap bitmap;
	
	protected int drawableId;
	
	protected Drawable drawable;
	
	protected ImageView imageView;
	
	protected ViewGroup loadingVG;
	
	protected ViewGroup errorVG;
	
	protected int layoutId;
	
	protected View inflatedView;
	
	public EIDetailImage(Bitmap bitmap, int layoutId) {
		super(null, null, layoutId);
		this.bitmap = bitmap;
		
		// -1 is the "no resource id" sentinel that onImageUpdated tests for.
		drawableId = -1;
		drawable = null;
		imageView = null;
		loadingVG = null;
		errorVG = null;
		
		this.layoutId = layoutId;
	}
	
	public EIDetailImage(int drawableId, int layoutId) {
		super(null, null, layoutId);
		bitmap = null;
		
		this.drawableId = drawableId;
		drawable = null;
		imageView = null;
		loadingVG = null;
		errorVG = null;
		
		this.layoutId = layoutId;
	}
	
	public EIDetailImage(Drawable drawable, int layoutId) {
		super(null, null, layoutId);
		bitmap = null;
		drawableId = -1;
		
		this.drawable = drawable;
		imageView = null;
		loadingVG = null;
		errorVG = null;
		
		this.layoutId = layoutId;
	}
	
	/**
	 * Starts with no image source, so inflation shows the loading group until an update method
	 * supplies one.
	 */
	public EIDetailImage(int layoutId) {
		super(null, null, layoutId);
		bitmap = null;
		drawableId = -1;
		drawable = null;
		imageView = null;
		loadingVG = null;
		errorVG = null;
		
		this.layoutId = layoutId;
	}

	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup rootVG) {
		// The view is not attached to rootVG; the caller adds the returned view. The loading and
		// error groups may be absent from the layout, since every show and hide helper checks them
		// for null.
		inflatedView = (View) inflater.inflate(getLayoutId(), rootVG, false);
		
		imageView = (ImageView) inflatedView.findViewById(R.id.image_IV);
		loadingVG = (ViewGroup) inflatedView.findViewById(R.id.loading_VG);
		errorVG = (ViewGroup) inflatedView.findViewById(R.id.error_VG);
		
		// Applies any source set before inflation, so it doesn't matter whether the source is
		// given before or after this call.
		onImageUpdated();
		
		if(onInflateListener != null) onInflateListener.onElementInflated(this, inflatedView);
		return inflatedView;
	}
	
	/**
	 * Take an action when the image container has been updated
	 */
	private void onImageUpdated() {
		// Before inflation there is nothing to draw into, and the fields are applied later by
		// inflateAndFillView.
		if(imageView == null) return;
		hideErrorVG();
		
		boolean isImageDefined = false;

		// When several sources are set, the bitmap wins, then the drawable, then the resource id.
		// For example, with a bitmap and drawableId 5 both set through the setters, only the
		// bitmap is shown.
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
			isImageDefined = true;
		} else if(drawable != null) {
			imageView.setImageDrawable(drawable);
			isImageDefined = true;
		} else if(drawableId != -1) {
			imageView.setImageResource(drawableId);
			isImageDefined = true;
		}
		
		// With no source the loading group stays up until an update method, onUpdateSuccess or
		// onUpdateError runs.
		if(isImageDefined) {
			imageView.setVisibility(View.VISIBLE);
			hideloadingVG();
		} else {
			imageView.setVisibility(View.VISIBLE);
			showLoadingVG();
		}
	}
	
	/**
	 * Called when a load fails, this swaps the loading group for the error group and removes the
	 * image from the layout. It needs inflateAndFillView to have run first, because imageView is
	 * used without a check.
	 */
	public void onUpdateError() {
		hideloadingVG();
		showErrorVG();
		
		imageView.setVisibility(View.GONE);
	}
	
	public void onUpdateSuccess() {
		hideloadingVG();
		hideErrorVG();
		
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Recycles the current bitmap, so a Bitmap handed to this element must not be used elsewhere
	 * once it is replaced. All three sources are reset so that the new one is the only candidate
	 * in the priority chain.
	 */
	private void cleanImageReferences() {
		if(bitmap != null) {
			bitmap.recycle();
		}
		
		bitmap = null;
		drawable = null;
		drawableId = -1;
	}

	private void showErrorVG() {
		if(errorVG != null) {
			errorVG.setVisibility(View.VISIBLE);
		}
	}

	private void hideloadingVG() {
		if(loadingVG != null) {
			loadingVG.setVisibility(View.GONE);
		}
	}

	private void hideErrorVG() {
		if(errorVG != null) {
			errorVG.setVisibility(View.GONE);
		}
	}
	
	private void showLoadingVG() {
		if(loadingVG != null) {
			loadingVG.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces any earlier source and recycles a previous bitmap. Passing null leaves no source,
	 * which shows the loading group.
	 */
	public void updateBitmap(Bitmap bitmap) {
		cleanImageReferences();
		this.bitmap = bitmap;
		if(imageView != null) {
			onImageUpdated();
		}
	}
	
	public void updateDrawable(Drawable drawable) {
		cleanImageReferences();
		this.drawable = drawable;
		onImageUpdated();
	}
	
	public void updateDrawableId(int drawableId) {
		cleanImageReferences();
		this.drawableId = drawableId;
		onImageUpdated();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * These plain setters neither clear the other sources nor refresh the view. The value only
	 * takes effect at the next inflation or update call, and the priority order still applies.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
	
	public ImageView getImageView() {
		return imageView;
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	@Override
	public int getLayoutId() {
		return layoutId;
	}

	@Override
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View getInflatedView() {
		return inflatedView;
	}
}
