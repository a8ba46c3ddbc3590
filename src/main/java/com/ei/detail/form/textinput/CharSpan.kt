package com.ei.detail.form.textinput

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Displays the spanned characters followed by [separator], without changing the text itself
 * (used to show groups of characters, e.g. "1234 5678").
 */
class CharSpan(private val separator: Char) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val spanned = text?.subSequence(start, end)?.toString() ?: ""
        return (paint.measureText(spanned) + paint.measureText(separator.toString())).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val spanned = text?.subSequence(start, end)?.toString() ?: ""
        canvas.drawText(spanned + separator, x, y.toFloat(), paint)
    }
}
