/*
 * A TextInputEditText whose cursor is pinned to the end of the text, because every selection
 * change is followed by a move to the text's length.
 */
package com.ei.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class BlockedSelectionTextInputEditText : TextInputEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int) : super(context, attrs, attributeSetId)

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // For example, selecting 2 to 5 in a 10-character text collapses to a cursor at 10.
        setSelection(length())
    }
}
