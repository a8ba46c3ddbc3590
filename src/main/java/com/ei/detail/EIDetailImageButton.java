/*
 * Inflates a layout holding an ImageButton and gives it the stored drawable and click listener.
 * Both values are read only inside inflateAndFillView, so setDrawable and setOnClickListener must
 * be called before inflation to take effect; later calls only change the fields.
 */
package com.ei.detail;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ei.R;

public class EIDetailImageButton extends EIDetailElement {
	protected Drawable drawable;

	protected View inflatedView;
	
	protected int layoutId;
	
	protected View.OnClickListener onClickListener;
	
	public EIDetailImageButton(Drawable drawable, int layoutId) {
		super(null, null, layoutId);
		this.drawable = drawable;
		this.layoutId = layoutId;
	}
	
	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup rootVG) {
		// The layout must contain an ImageButton with id button_IB. The view is not attached to
		// rootVG, which leaves that step to the caller.
		inflatedView = inflater.inflate(getLayoutId(), rootVG, false);
		
		ImageButton imageButton = (ImageButton) inflatedView.findViewById(R.id.button_IB);
		imageButton.setImageDrawable(getDrawable());
		imageButton.setFocusable(true);		
		imageButton.setOnClickListener(onClickListener);
		
		if(onInflateListener != null) onInflateListener.onElementInflated(this, inflatedView);
		return inflatedView;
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
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	@Override
	public View getInflatedView() {
		return inflatedView;
	}
}
