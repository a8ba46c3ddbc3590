package com.e_i.presse.view.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

/**
 * Transform all the URLSpans of this TextView into ClickableSpans.
 *
 * By default, nothing happens except a custom callback gets triggered, if defined.
 *
 * @param onClicked a function that is triggered whenever an URLSpan is clicked
 */
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    // valueOf reuses the text if it is already a SpannableStringBuilder and copies it otherwise,
    // so the result is always reassigned below.
    val strBuilder = SpannableStringBuilder.valueOf(text)
    val spans = strBuilder.getSpans(0, strBuilder.length, URLSpan::class.java)

    for (span in spans) {
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                onClicked?.invoke(span.url)
            }
        }

        // Start and end must be read before removeSpan, since a removed span no longer reports its
        // bounds.
        strBuilder.setSpan(clickable, strBuilder.getSpanStart(span), strBuilder.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        strBuilder.removeSpan(span)
    }

    text = strBuilder
    // ClickableSpan only receives taps with LinkMovementMethod; with a null callback a tap does
    // nothing and no URL is opened.
    movementMethod = LinkMovementMethod.getInstance()
}
