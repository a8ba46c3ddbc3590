/*
 * Keeps an element's text split into groups of groupSize characters joined by separator.
 * beforeTextChanged predicts where the cursor should land after a single-character insert or
 * delete. afterTextChanged regroups the element's value, writes it back with listeners muted, and
 * then places the cursor. The init block regroups any initial value once.
 */
package com.ei.detail.form.textinput

import android.text.Editable
import com.ei.views.utils.SimpleTextWatcher

class GroupFormattingTextWatcher(
    private val element: ReTextInputElement,
    private val groupSize: Int,
    private val separator: Char = ' ',
    private val maxLength: Int?,
) : SimpleTextWatcher() {

    /**
     * Set while this watcher rewrites the text itself, so the nested callback does not overwrite
     * editingIndex.
     */
    private var ignoreNextUpdate = false
    private val separatorString = separator.toString()
    /**
     * Cursor target computed in beforeTextChanged; -1 means the end of the text, capped at
     * maxLength.
     */
    private var editingIndex = -1

    override fun afterTextChanged(s: Editable?) {
        val ibanString = element.value?.let { format(it) }
        if (s?.toString() != ibanString) {
            element.muteListeners()
            ignoreNextUpdate = true
            element.editText?.setText(ibanString)
            ignoreNextUpdate = false
            element.unMuteListeners()
        }
        val formattedIbanLen = ibanString?.length ?: 0
        element.editText?.let {
            val index = editingIndex
            val selection = if (index == -1) Math.min(formattedIbanLen, maxLength ?: formattedIbanLen) else index.coerceIn(0, formattedIbanLen)
            it.setSelection(selection)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
        if (!ignoreNextUpdate) {
            editingIndex = if (after == 0 && count == 1) {
                // Deleting the character right after a separator also moves the cursor back over
                // that separator.
                if (s?.getOrNull(start - 1) == separator) start - 1 else start
            } else if (after == 1 && count == 0) {
                // Typing at a separator, or appending when the existing characters fill whole
                // groups, also adds a separator, so skip two places. With groupSize 4, appending
                // 'E' to "ABCD" gives "ABCD E" with the cursor at 6.
                if (s?.getOrNull(start) == separator || (start == s?.length && s.toString().replace(separatorString, "").length % groupSize == 0)) {
                    start + 2
                } else {
                    start + 1
                }
            } else {
                -1
            }
        }
    }

    private fun format(ibanString: String): String {
        return ibanString.replace(separatorString, "").chunked(groupSize).joinToString(separatorString)
    }

    init {
        val unformattedIban = element.value?.let { format(it) }
        element.setValue(unformattedIban)
    }
}
