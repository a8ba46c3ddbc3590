/*
 * A solid-color drawable that reports the fixed intrinsic width and height given at construction,
 * where a plain ColorDrawable reports -1, so it can stand in with a set size.
 */
package com.evdarix.lib.pdfreader.drawable;

import android.graphics.drawable.ColorDrawable;

import androidx.annotation.Size;

public final class PlaceholderDrawable extends ColorDrawable
{
    private final int width;

    private final int height;

    public PlaceholderDrawable(int color, int width, int height)
    {
        super(color);
        this.width = width;
        this.height = height;
    }

    @Override
    @Size
    public int getIntrinsicHeight()
    {
        return height;
    }

    @Override
    @Size
    public int getIntrinsicWidth()
    {
        return width;
    }
}
