/*
 * Binds a boolean form value to a CompoundButton. Changes to the checked state are forwarded to
 * the element's listeners, and the title is shown as the button's text. When the root view is not
 * the button itself, tapping anywhere on the root toggles the button.
 */
package com.ei.detail.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.annotation.LayoutRes

import com.ei.detail.ReFormElement

open class ReCompoundButtonElement(
    @LayoutRes layoutId: Int,
    checked: Boolean = false,
    title: String? = null
) : ReFormElement<CompoundButton, Boolean>(layoutId, title, checked) {

    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        return super.inflateAndFillViewInternal(inflater, parentHolder).apply {
            // Fires whenever the checked state changes, including changes made through
            // onElementValueSet, so setting a value also notifies every listener.
            getCompoundButton()?.setOnCheckedChangeListener { _, checked ->
                listeners.forEach {
                    it.invoke(checked)
                }
            }

            // allow user to touch the whole root view to activate the compound button
            if (this != getCompoundButton()) {
                setOnClickListener {
                    getCompoundButton()?.toggle()
                }
            }

            isClickable = true
        }
    }

    override fun setViewTitle(title: String?) {
        super.setViewTitle(title)
        getCompoundButton()?.run {
            this.text = title
        }
    }

    override fun getElementValue(): Boolean? = getCompoundButton()?.isChecked

    override val inputWidget: CompoundButton? get() = getCompoundButton()

    override fun onElementValueSet(value: Boolean?) {
        // A null value unchecks the button rather than leaving it as it was.
        getCompoundButton()?.isChecked = value ?: false
    }

    /**
     * Looked up in the element's view on every call rather than cached. It returns null whenever
     * that view or the input id is missing.
     */
    fun getCompoundButton() = view?.findViewById<CompoundButton>(inputId)
}
