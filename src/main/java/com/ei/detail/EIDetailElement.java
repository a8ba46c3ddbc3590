package com.ei.detail;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ei.R;

import java.util.ArrayList;

/**
 * Element of a detail view: inflates its layout, fills it and holds the sub elements displayed inside it.
 * An element without layout (layout id 0) is a plain vertical container of its sub elements.
 */
public class EIDetailElement {

	/**
	 * Listener notified once an element has inflated its view
	 */
	public interface OnInflateListener {
		void onElementInflated(EIDetailElement element, View inflatedView);
	}

	protected OnInflateListener onInflateListener;

	private final ArrayList<EIDetailElement> subElements = new ArrayList<EIDetailElement>();

	private Drawable drawable;

	private View.OnClickListener onClickListener;

	private int layoutId;

	private View inflatedView;

	private ViewGroup subElementsHolder;

	public EIDetailElement(Drawable drawable, View.OnClickListener onClickListener, int layoutId) {
		this.drawable = drawable;
		this.onClickListener = onClickListener;
		this.layoutId = layoutId;
	}

	/**
	 * Inflates the layout of this element in the given root, shows its drawable in the image_IV view if any
	 * and adds the views of the sub elements in the holder_VG view (the root view when it has none).
	 *
	 * @return the inflated view, not attached to the root
	 */
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup rootVG) {
		if (getLayoutId() == 0) {
			LinearLayout container = new LinearLayout(inflater.getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			inflatedView = container;
		} else {
			inflatedView = inflater.inflate(getLayoutId(), rootVG, false);
		}

		View imageView = inflatedView.findViewById(R.id.image_IV);
		if (getDrawable() != null && imageView instanceof ImageView) {
			((ImageView) imageView).setImageDrawable(getDrawable());
		}

		View holder = inflatedView.findViewById(R.id.holder_VG);
		if (holder instanceof ViewGroup) {
			subElementsHolder = (ViewGroup) holder;
		} else if (inflatedView instanceof ViewGroup) {
			subElementsHolder = (ViewGroup) inflatedView;
		} else {
			subElementsHolder = null;
		}
		if (subElementsHolder != null) {
			for (EIDetailElement subElement : subElements) {
				subElementsHolder.addView(subElement.inflateAndFillView(inflater, subElementsHolder));
			}
		}

		if (onClickListener != null) {
			inflatedView.setOnClickListener(onClickListener);
		}

		if (onInflateListener != null) onInflateListener.onElementInflated(this, inflatedView);
		return inflatedView;
	}

	/**
	 * Adds a sub element; its view is added right away when this element is already inflated.
	 */
	public void addSubElement(EIDetailElement subElement) {
		subElements.add(subElement);
		if (subElementsHolder != null) {
			subElementsHolder.addView(subElement.inflateAndFillView(LayoutInflater.from(subElementsHolder.getContext()), subElementsHolder));
		}
	}

	public ArrayList<EIDetailElement> getSubElements() {
		return subElements;
	}

	public View getInflatedView() {
		return inflatedView;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		if (inflatedView != null) {
			inflatedView.setOnClickListener(onClickListener);
		}
	}

	public void setOnInflateListener(OnInflateListener onInflateListener) {
		this.onInflateListener = onInflateListener;
	}
}
