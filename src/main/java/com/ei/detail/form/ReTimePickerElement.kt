/*
 * Reuses ReDatePickerElement unchanged, passing every constructor argument through and only
 * defaulting the formatter to the numerical hour-minute time formatter.
 */
package com.ei.detail.form

import androidx.annotation.LayoutRes
import com.ei.containers.Date
import com.ei.containers.common.Formatter

open class ReTimePickerElement(
    @LayoutRes layoutId: Int,
    pickDialog: ReDatePickDialogHandler,
    value: Date? = null,
    title: String? = null,
    listener: ((Date) -> Unit)? = null,
    formatter: Formatter = Date.NUMERICAL_HOUR_MINUTE_TIME_FORMATTER
) :
    ReDatePickerElement(layoutId, pickDialog, value, title, listener, formatter)
