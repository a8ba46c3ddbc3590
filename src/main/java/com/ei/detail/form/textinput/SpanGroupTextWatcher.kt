/*
 * After each edit, clears every CharSpan and re-marks group boundaries, so spans never pile up and
 * the characters themselves stay unchanged.
 */
package com.ei.detail.form.textinput

import android.text.Editable
import android.text.Spanned
import androidx.core.text.getSpans
import com.ei.views.utils.SimpleTextWatcher

class SpanGroupTextWatcher constructor(private val groupSize: Int, private val separator: Char = ' ') : SimpleTextWatcher() {

    override fun afterTextChanged(editable: Editable?) {
        editable?.let { text ->
            text.getSpans<CharSpan>(0, text.length).forEach(text::removeSpan)

            // groupSize must be positive. With groupSize 4 and length 10, spans cover indices 3
            // and 7; with length 8, only index 3 is covered.
            for (i in groupSize until text.length step groupSize) {
                text.setSpan(CharSpan(separator), i - 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        }
    }
}
