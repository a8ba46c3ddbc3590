package com.ei.utils;

import android.graphics.Rect;

public class GeometryUtils {

    public static void setRect(Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }
}
