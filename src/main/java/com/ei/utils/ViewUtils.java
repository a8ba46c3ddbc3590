package com.ei.utils;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {
    private static final AtomicInteger nextGeneratedViewId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Returned ids stay in 1..0x00FFFFFF.
        for (; ; ) {
            final int result = nextGeneratedViewId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // Fails if another thread moved the counter since the read; the loop then retries with
            // the new value, so no id is handed out twice in one cycle.
            if (nextGeneratedViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Get the left position of a view relative to a given parent view
     *
     * @param view   the view in which the position is wanted
     * @param parent the parent view which must be an ancestor of view
     */
    public static int getRelativeLeft(View view, View parent) {
        return getRelativeLeft(view, parent, 0);
    }

    /**
     * Get the top position of a view relative to a given parent view
     *
     * @param view   the view in which the position is wanted
     * @param parent the parent view which must be an ancestor of view
     */
    public static int getRelativeTop(View view, View parent) {
        return getRelativeTop(view, parent, 0);
    }

    private static int getRelativeLeft(View view, View ancester, int value) {
        // The ancestor check must come before the root check so the root view itself can serve as
        // the ancestor.
        if (view.getParent() == ancester) {
            return value + view.getLeft();
        } else if (view.getParent() == view.getRootView()) {
            // Reached the root without meeting the ancestor: the result is 0, not the partial sum.
            return 0;
        } else {
            return getRelativeLeft((View) view.getParent(), ancester, value + view.getLeft());
        }
    }

    private static int getRelativeTop(View view, View ancester, int value) {
        if (view.getParent() == ancester) {
            return value + view.getTop();
        } else if (view.getParent() == view.getRootView()) {
            return 0;
        } else {
            return getRelativeTop((View) view.getParent(), ancester, value + view.getTop());
        }
    }
}
