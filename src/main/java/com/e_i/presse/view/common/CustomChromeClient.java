/*
 * Shows a web page's fullscreen content, such as video, by adding the view the WebView hands over
 * to the container, and removes it again on exit. onShowCustomView saves the WebView's vertical
 * scroll before the switch, and onHideCustomView animates back to it, so calls are expected in
 * show-then-hide order. The add and remove steps act only when the container is a FrameLayout.
 */
package com.e_i.presse.view.common;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class CustomChromeClient extends WebChromeClient {

    private ViewGroup container;

    private View customView;

    private WebView webView;

    /**
     * Scroll offset saved on show; it stays zero until the first show.
     */
    private int position;

    public CustomChromeClient(ViewGroup container,WebView webView) {
        this.container = container;
        this.webView = webView;
    }

    @Override
    public void onHideCustomView() {
        if (webView != null) {
            ObjectAnimator.ofInt(webView, "scrollY", new int[]{webView.getScrollY(), position})
                    .setDuration(500)
                    .start();
        }
        if (container != null && container instanceof FrameLayout) {
            container.removeView(customView);
            customView = null;
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (webView != null) {
            position = webView.getScrollY();
        }
        if (container != null && container instanceof FrameLayout) {
            customView = view;
            container.addView(view);
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
    }
}
