package com.ei.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;

/**
 * Note displayed at the bottom of a detail view: a text shown in the given layout, either its root
 * {@link TextView} or its textview_TV view.
 */
public class EIDetailFooterNote extends EIDetailElement {

	protected CharSequence note;

	protected View inflatedView;

	public EIDetailFooterNote(CharSequence note, int layoutId) {
		super(null, null, layoutId);
		this.note = note;
	}

	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup rootVG) {
		inflatedView = inflater.inflate(getLayoutId(), rootVG, false);

		TextView noteTV = inflatedView instanceof TextView ? (TextView) inflatedView : (TextView) inflatedView.findViewById(R.id.textview_TV);
		if (noteTV != null) {
			noteTV.setText(note);
		}

		if (onInflateListener != null) onInflateListener.onElementInflated(this, inflatedView);
		return inflatedView;
	}

	@Override
	public View getInflatedView() {
		return inflatedView;
	}
}
