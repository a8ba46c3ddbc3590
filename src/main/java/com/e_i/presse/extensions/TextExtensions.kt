package com.e_i.presse.extensions

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.e_i.presse.core.view.CenteredImageSpan

/**
 * Adds an image [drawableId] before the [textToSet].
 * Giving a value for [centerImage] shifts the image to be centered with the [textToSet] vertically
 * or aligned with its baseline otherwise.
 */
fun TextView._setImageBeforeText(@DrawableRes drawableId: Int, textToSet: String, centerImage: Boolean = true) {
    val ssb = SpannableStringBuilder()
    // A one-character placeholder that the image span draws over. The span below covers exactly
    // index 0 to 1.
    val firstSpan = SpannableString(" ")
    val drawable = if (centerImage) CenteredImageSpan(context, drawableId) else ImageSpan(context, drawableId, ImageSpan.ALIGN_BASELINE)
    // Exclusive on both ends, so text appended afterwards does not extend the image span.
    firstSpan.setSpan(drawable, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // The second space keeps the image from touching the text.
    ssb.append(firstSpan)
            .append(" ")
            .append(textToSet)
    text = ssb
}

/**
 * Adds a text [textToUnderline] after the [beforeText], underlines it and makes it clickable.
 */
fun TextView._setUnderlinedClickableTextAfterText(beforeText: String, textToUnderline: String, clickableSpan: ClickableSpan) {
    // The callee takes textToUnderline first, so the arguments are reordered here.
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline, clickableSpan, beforeText)
}

/**
 * Adds a text [textToUnderline] between the [beforeText] and the [afterText], underlines it and makes it clickable.
 */
fun TextView._setUnderlinedClickableTextInText(beforeText: String, textToUnderline: String, afterText: String, clickableSpan: ClickableSpan) {
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline, clickableSpan, beforeText, afterText)
}

/**
 * Underlines [textToUnderline] and allows them to be made clickable by providing
 * optional [clickableSpan].
 * It is possible to add text before the text to underline if we give a value for [beforeText]
 * and after if we give a value for [afterText].
 * If empty or null, [textToUnderline] will keep the same text as in the layout.
 */
private fun TextView._setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline: String? = null,
                                                                       clickableSpan: ClickableSpan? = null,
                                                                       beforeText: String? = null,
                                                                       afterText: String? = null) {
    // With no text given, the view's current text is underlined in place of itself.
    val underlinedString = if (textToUnderline.isNullOrEmpty()) this.text else textToUnderline
    if (underlinedString != null) {
        val ssb = SpannableStringBuilder()
        if (!beforeText.isNullOrEmpty()) {
            // Text before and after the underlined part is appended without spans.
            ssb.append(beforeText)
        }
        val ss = SpannableString(underlinedString)
        if (clickableSpan != null) {
            // Only the underlined part is clickable. Taps reach the span only if the view has a
            // movement method such as LinkMovementMethod.
            ss.setSpan(clickableSpan, 0, underlinedString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // The underline is applied whether or not a clickable span was given.
        ss.setSpan(UnderlineSpan(), 0, underlinedString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.append(ss)
        if (!afterText.isNullOrEmpty()) {
            ssb.append(afterText)
        }
        // Replaces the whole text of the view, including any text set earlier.
        text = ssb
    }
}

/**
 * Makes a text [textToUnderline] underlined.
 */
fun TextView._setUnderlinedText(textToUnderline: String) {
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline)
}

/**
 * Adds a text [textToUnderline] after the [beforeText] and underlines it.
 */
fun TextView._setUnderlinedTextAfterText(beforeText: String, textToUnderline: String) {
    _setUnderlinedClickableTextWithBeforeAndAfterText(textToUnderline, null, beforeText, null)
}

/**
 * Makes the text in the view underlined.
 */
fun TextView._underlineText() {
    _setUnderlinedClickableTextWithBeforeAndAfterText()
}
