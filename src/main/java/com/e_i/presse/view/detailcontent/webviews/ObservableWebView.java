package com.e_i.presse.view.detailcontent.webviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WebView notifying its scroll position changes to registered listeners.
 */
public class ObservableWebView extends WebView {

    /**
     * Receives the new scroll position (left, top) of the web view.
     */
    public interface ScrollListener {
        void onScroll(int l, int t);
    }

    /**
     * Receives the new and the previous scroll position of the web view.
     */
    public interface ScrollChangeListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private final List<ScrollListener> scrollListeners = new CopyOnWriteArrayList<>();
    private final List<ScrollChangeListener> scrollChangeListeners = new CopyOnWriteArrayList<>();

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollListener(ScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addScrollChangeListener(ScrollChangeListener listener) {
        if (listener != null && !scrollChangeListeners.contains(listener)) {
            scrollChangeListeners.add(listener);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener listener : scrollListeners) {
            listener.onScroll(l, t);
        }
        for (ScrollChangeListener listener : scrollChangeListeners) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void destroy() {
        scrollListeners.clear();
        scrollChangeListeners.clear();
        super.destroy();
    }
}
