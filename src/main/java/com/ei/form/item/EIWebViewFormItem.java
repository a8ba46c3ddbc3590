/*
 * Wraps a WebView as a display-only form item that has no value, never reports empty and keeps no
 * saved state. setContenu loads the given content string with its MIME type and encoding, using
 * empty base and history URLs.
 */
package com.ei.form.item;

import android.view.View;
import android.webkit.WebView;

public class EIWebViewFormItem extends EIGenericFormItem implements EIWidgetInterface<WebView> {

	protected final WebView webView;

	public EIWebViewFormItem(WebView webView, View container) {
		super(container, null);
		this.webView = webView;
	}

	@Override
	public WebView getWidget() {
		return webView;
	}

	@Override
	public Object getObject() {
		return null;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void saveValue() {

	}

	public void setContenu(String contenu, String mimeType, String encoding) {
        webView.loadDataWithBaseURL("", contenu, mimeType, encoding, "");
	}

	@Override
	public void setValueFrom(EIGenericFormItem gif) {
		
	}
}
