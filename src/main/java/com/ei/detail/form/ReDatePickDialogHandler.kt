package com.ei.detail.form

import com.ei.containers.Date

/**
 * Shows the dialog in which the user picks the value of a [ReDatePickerElement]
 */
interface ReDatePickDialogHandler {
    /**
     * @param date the value currently held by the element, or null
     * @param onDatePicked to call with the date the user picked
     */
    fun showPickDialog(date: Date?, onDatePicked: (Date) -> Unit)
}
