/*
 * Form element made of a text field and a scan button. Inflation labels the button and wires it to
 * launch the barcode scanner activity through the given fragment. The element's value is read from
 * the field's text and written back into it when set.
 */
package com.ei.detail.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.ei.R
import com.ei.controls.scan.EiBarCodeScannerActivity
import com.ei.detail.ReFormElement
import com.ei.extensions.getAppString

class BarCodeScannerElement(val fragment: Fragment, @LayoutRes layoutId: Int, value: String?, title: String? = null) : ReFormElement<EditText, String>(layoutId, title, value) {

    private val editText by elementFindViewById<EditText>(R.id.spid_technical_input)
    private val scanButton by elementFindViewById<Button>(R.id.spid_technical_scan_bar_code_button)

    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        val view = super.inflateAndFillViewInternal(inflater, parentHolder)

        scanButton?.setText(getAppString(R.string.common_scan_button_content))
        scanButton?.setOnClickListener { scanBarCode() }

        return view
    }

    override fun getElementValue() = editText?.text?.toString()

    override val inputWidget get() = editText
    override fun onElementValueSet(value: String?) {
        inputWidget?.setText(value)
    }

    /**
     * This only launches the scanner; nothing in this class writes the scanned code into the
     * field.
     */
    private fun scanBarCode() {
        EiBarCodeScannerActivity.startForResult(fragment)
    }
}
