/*
 * Gives every RecyclerView item the same fixed spacing on each side, in pixels, whatever its
 * position. The shorter constructors chain into the four-value one. One value applies to all
 * sides, so 8 gives 8 everywhere. Two values set top/bottom, then left/right, so 8, 16 gives 8
 * above and below and 16 at the sides.
 */
package com.e_i.presse.view.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    private int topOffset;
    private int leftOffset;
    private int bottomOffset;
    private int rightOffset;

    public ItemDecoration(int topAndBottomOffset) {
        this(topAndBottomOffset, topAndBottomOffset);
    }

    public ItemDecoration(int topAndBottomOffset, int leftAndRightOffset) {
        this(topAndBottomOffset, leftAndRightOffset, topAndBottomOffset, leftAndRightOffset);
    }

    public ItemDecoration(int topOffset, int leftOffset, int bottomOffset, int rightOffset) {

        this.topOffset = topOffset;
        this.leftOffset = leftOffset;
        this.bottomOffset = bottomOffset;
        this.rightOffset = rightOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = this.topOffset;
        outRect.left = this.leftOffset;
        outRect.bottom = this.bottomOffset;
        outRect.right = this.rightOffset;
    }
}
