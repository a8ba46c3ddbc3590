package com.e_i.presse.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/**
 * An [ImageSpan] whose drawable is centered vertically with the text of its line
 * (instead of being aligned on its bottom or baseline).
 */
class CenteredImageSpan(context: Context, @DrawableRes drawableRes: Int) : ImageSpan(context, drawableRes) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val textMetrics = paint.fontMetricsInt
            val textHeight = textMetrics.descent - textMetrics.ascent
            val center = textMetrics.ascent + textHeight / 2
            fm.ascent = minOf(textMetrics.ascent, center - rect.height() / 2)
            fm.descent = maxOf(textMetrics.descent, center + rect.height() / 2)
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable
        val textMetrics = paint.fontMetricsInt
        val center = y + textMetrics.ascent + (textMetrics.descent - textMetrics.ascent) / 2
        canvas.save()
        canvas.translate(x, (center - drawable.bounds.height() / 2).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
