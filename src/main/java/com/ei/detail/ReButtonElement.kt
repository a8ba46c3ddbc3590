/*
 * Element that shows a single button: the title and click action are bound when the layout is
 * inflated, and enabled state is mirrored onto the button.
 */
package com.ei.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.ei.R

open class ReButtonElement(
    @LayoutRes layoutId: Int, val title: String, val action: () -> Unit
) : ReElement(layoutId) {
    val button: TextView? by elementFindViewById(R.id.lisa_button)

    override var enabled: Boolean = true
        set(value) {
            field = value
            // This override replaces ReElement's setter, so only the button is enabled or
            // disabled, not the root view; before inflation the button is null and only the field
            // is stored.
            button?.isEnabled = value
        }

    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        return super.inflateAndFillViewInternal(inflater, parentHolder).apply {
            button?.text = title
            button?.setOnClickListener {
                action()
            }
        }
    }
}
