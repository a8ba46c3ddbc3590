/*
 * Base for a form input element that keeps a typed value, a title, a unit and a set of
 * requirements. Before inflation the value lives in savedOrInitValue. Inflation writes the title,
 * unit, enabled state and that value into the view through overridable hooks. Subclasses supply
 * onElementValueSet, getElementValue and inputWidget. When the input widget detaches from its
 * window, the current value is saved back so that a later inflation restores it.
 */
package com.ei.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.ei.R
import com.ei.detail.form.requirements.ReFormRequirement

abstract class ReFormElement<T : View, V>(
    @LayoutRes layoutId: Int,
    elementTitle: String? = null,
    elementValue: V? = null,
    elementUnit: String? = null,
    @IdRes val inputId: Int = R.id.lisa_form_item_input,
    @IdRes val titleId: Int = R.id.lisa_form_item_title,
    @IdRes val unitId: Int = R.id.lisa_form_item_unit,
    @IdRes val valueRepresentationId: Int = R.id.lisa_form_item_value,
) : ReElement(layoutId) {

    open var title: String? = elementTitle
        set(value) {
            field = value
            setViewTitle(value)
        }

    var unit: String? = elementUnit
        set(value) {
            field = value
            setViewUnit(value)
        }

    val listeners = HashSet<(V?) -> Unit>()
    private val silencedListeners = HashSet<(V?) -> Unit>()

    fun addUntypedListener(listener: (Any?) -> Unit) {
        // Each call stores a new wrapper lambda, so the same listener added twice gives two
        // entries, and it cannot be removed by identity.
        listeners.add { listener(it) }
    }

    private var savedOrInitValue: V? = elementValue

    open fun setViewTitle(title: String?) {
        val titleTextView = view?.findViewById<TextView>(titleId)
        titleTextView?.text = title
    }

    open fun setViewUnit(unit: String?) {
        val unitTextView = view?.findViewById<TextView>(unitId)
        unitTextView?.text = unit
    }

    open fun setViewValueRepresentation(value: V?) {
        val valueTextView = view?.findViewById<TextView>(valueRepresentationId)
        valueTextView?.text = value?.toString()
    }

    open fun setViewEnabled(enabled: Boolean) {
        inputWidget?.isEnabled = enabled
    }

    fun setValue(value: V?) {
        // After inflation the value goes to the widget and its text, but savedOrInitValue is
        // refreshed only on detach.
        if (view != null) {
            onElementValueSet(value)
            setViewValueRepresentation(value)
        } else {
            savedOrInitValue = value
        }
    }

    abstract fun onElementValueSet(value: V?)

    override var enabled = true
        set(value) {
            field = value
            // ReElement's inflation replays enabled through this setter, which by default changes
            // only inputWidget and not the root view.
            setViewEnabled(enabled)
        }

    val value
        get() = getElementValue()

    abstract fun getElementValue(): V?

    abstract val inputWidget: T?

    val requirements = object : HashSet<ReFormRequirement>() {
        override fun add(element: ReFormRequirement): Boolean {
            // A requirement not yet bound to an element is attached to this one. One already bound
            // is added without being re-attached.
            if (element.element == null) {
                element.attachRequirement(this@ReFormElement)
            }
            return super.add(element)
        }
    }

    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        return super.inflateAndFillViewInternal(inflater, parentHolder).apply {
            setViewTitle(title)
            setViewUnit(unit)
            setViewEnabled(enabled)
            onElementValueSet(savedOrInitValue)
            setViewValueRepresentation(savedOrInitValue)

            inputWidget?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View?) {
                }

                override fun onViewDetachedFromWindow(v: View?) {
                    // This keeps the user's input across detach and later re-inflation.
                    savedOrInitValue = getElementValue()
                }
            })
        }
    }

    fun muteListeners() {
        // Listeners are set aside rather than dropped, and unMuteListeners restores them.
        // Listeners added while muted go into listeners and are kept when unmuting.
        silencedListeners.addAll(listeners)
        listeners.clear()
    }

    fun unMuteListeners() {
        listeners.addAll(silencedListeners)
        silencedListeners.clear()
    }
}
