/*
 * Shows an HTML string in a WebView inside an inflated layout, with a transparent background and a
 * default font size that can be overridden. JavaScript and DOM storage stay off unless the
 * constructors enable them. Both flags and the content are applied to the WebView at inflation.
 */
package com.ei.detail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ei.R;

public class EIDetailWebView extends EIDetailElement {
	private final static String ENCODING = "utf-8";
	
	private final static String MIME_TYPE = "text/html";

	private final static int DEFAULT_FONT_SIZE = 16;
	
	protected String htmlContent;
	
	protected int layoutId;

	private WebView webView;
	
	protected View inflatedView;

	protected boolean isJavaScriptEnabled = false;
	
	protected boolean isDomStorageEnabled = false;

	public EIDetailWebView(String htmlContent, int layoutId) {
		super(null, null, layoutId);
		this.htmlContent = htmlContent;

		this.layoutId = layoutId;
	}
	
	public EIDetailWebView(String htmlContent, int layoutId, boolean isJavaScriptEnabled) {
		this(htmlContent, layoutId, isJavaScriptEnabled, false);
	}
	
	/**
	 * Every constructor ends up in the two-argument one, so the flags are set after htmlContent
	 * and layoutId.
	 */
	public EIDetailWebView(String htmlContent, int layoutId, boolean isJavaScriptEnabled, boolean isDomStorageEnabled) {
		this(htmlContent, layoutId);
		this.isJavaScriptEnabled = isJavaScriptEnabled;
		this.isDomStorageEnabled = isDomStorageEnabled;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup rootVG) {
		inflatedView = (View) inflater.inflate(getLayoutId(), rootVG, false);

		webView = (WebView) inflatedView.findViewById(R.id.content_WV);
		webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled);
		webView.getSettings().setDomStorageEnabled(isDomStorageEnabled);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// getDefaultFontSize must not return null, because its Integer is unboxed here.
		webView.getSettings().setDefaultFontSize(getDefaultFontSize());

		// The content is loaded as UTF-8 HTML with an empty base URL and an empty history URL.
		webView.loadDataWithBaseURL("", htmlContent, MIME_TYPE, ENCODING, "");

		if (onInflateListener != null)
			onInflateListener.onElementInflated(this, inflatedView);
		return inflatedView;
	}

	public String getHtmlContent() {
		return htmlContent;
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
	
	/**
	 * Does nothing before inflation and does not store the string in htmlContent, so
	 * getHtmlContent and any later inflation still use the constructor's content. History is
	 * cleared so back navigation cannot return to the previous page.
	 */
	public void loadHtmlContent(String htmlContent) {
		if (webView != null) {
			webView.clearFormData();
			webView.clearHistory();
			webView.loadDataWithBaseURL("", htmlContent, MIME_TYPE, ENCODING , "");
		}
	}

	public Integer getDefaultFontSize() {
		return DEFAULT_FONT_SIZE;
	}
}
