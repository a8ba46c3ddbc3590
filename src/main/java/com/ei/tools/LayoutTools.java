package com.ei.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Helpers for layout and pixel density conversions.
 */
public class LayoutTools {

    public static int getStatusBarHeightInPx(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The visible display frame starts below the status bar, so its top equals the status bar
        // height.
        int statusBarHeight = rectangle.top;

        return statusBarHeight;
    }

    public static int getTitleBarHeightInPx(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        // The content view top is measured from the window top, so subtracting the status bar
        // leaves the title bar height; it is meaningful only after layout.
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;

        return titleBarHeight;
    }

    /**
     * Attempt to replace oldView with newView.
     * @param container The common parent ViewGroup of both views.
     * @param oldView The child View to remove.
     * @param newView The child View to add.
     * @param layoutParams The new LayoutParams of the newView. Must be compatible with the parent ViewGroup.
     */
    public static void replaceView(ViewGroup container, View oldView, View newView, ViewGroup.LayoutParams layoutParams) {
        // Adding at oldView's index shifts oldView one slot later, so newView takes its place. If
        // oldView is not a child, idx is -1 and newView is appended.
        int idx = container.indexOfChild(oldView);
        container.addView(newView, idx, layoutParams);
        container.removeView(oldView);
    }

    public static int convertDpToPx(Resources res, int dp) {
        float scale = res.getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest instead of truncating: 3 dp at density 1.5 gives 4.5 + 0.5,
        // which is 5 px.
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    public static View getAppRootView(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static float getDensity(Resources res) {
        return res.getDisplayMetrics().density;
    }

    public static int getMaxActionbarHeightInPixel(Resources res) {
        // Converts 56 dp with integer math: at densityDpi 480 this gives 56 * 480 / 160 = 168 px.
        return 56 * res.getDisplayMetrics().densityDpi / 160;
    }

    public static int getScreenHeightInPixel(Resources res) {
        return res.getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthInPixel(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }
}
