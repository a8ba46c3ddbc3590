package com.ei.detail.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.ei.containers.Date
import com.ei.containers.common.Formatter
import com.ei.detail.ReFormElement

/**
 * Form element holding a [Date]: a touch on the element opens the dialog of [pickDialog], and the
 * picked date is shown with [formatter].
 */
open class ReDatePickerElement(
    @LayoutRes layoutId: Int,
    val pickDialog: ReDatePickDialogHandler,
    value: Date? = null,
    title: String? = null,
    listener: ((Date) -> Unit)? = null,
    val formatter: Formatter = Date.NUMERICAL_SEPARATED_DAY_MONTH_YEAR_DATE_FORMATTER
) : ReFormElement<View, Date>(layoutId, title, value) {

    private var date: Date? = value

    init {
        listener?.let { onDate -> listeners.add { it?.let(onDate) } }
    }

    override val inputWidget: View?
        get() = view

    override fun getElementValue(): Date? = date

    override fun onElementValueSet(value: Date?) {
        date = value
    }

    override fun setViewValueRepresentation(value: Date?) {
        view?.findViewById<TextView>(valueRepresentationId)?.text = value?.format(formatter)
    }

    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        return super.inflateAndFillViewInternal(inflater, parentHolder).apply {
            setOnClickListener { showPickDialog() }
        }
    }

    fun showPickDialog() {
        pickDialog.showPickDialog(date) { picked ->
            setValue(picked)
            date = picked
            listeners.forEach { it(picked) }
        }
    }
}
