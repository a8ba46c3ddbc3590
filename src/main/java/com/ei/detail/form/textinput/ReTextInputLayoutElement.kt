/*
 * Wraps a text input form element's input in a Material TextInputLayout and chooses one of two
 * labelling modes. With a hint set, the title sits in a separate label view and the hint sits on
 * the input itself; without one, the title becomes the layout's floating hint. After the parent
 * inflates the view, the layout is tagged on the input, the length filter is applied, the labels
 * are refreshed and, when accessibility is on, a character counter is announced. Later changes to
 * title or hint run the same refresh, which does nothing until the layout view exists.
 */
package com.ei.detail.form.textinput

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.ei.R
import com.ei.extensions.setVisible
import com.ei.utils.AccessibilityUtils
import com.ei.utils.Phrase
import com.google.android.material.textfield.TextInputLayout
import java.util.Timer
import java.util.TimerTask

open class ReTextInputLayoutElement(
        @LayoutRes layoutId: Int,
        title: String? = null,
        value: String? = null,
        hint: String? = null,
        unit: String? = null,
        inputType: ReTextInputElement.ReInputType = ReTextInputElement.ReInputType.DEFAULT,
        maxLength: Int? = null
) : ReTextInputElement(layoutId, title, value, hint, unit, inputType, maxLength) {

    @IdRes
    val textInputLayoutId = R.id.lisa_form_item_text_input_layout

    /**
     * Looked up on the element's view, so it is null until the view is inflated.
     */
    val textInputLayout by elementFindViewById<TextInputLayout>(textInputLayoutId)
    /**
     * Label view that shows the title, and is used only when a hint is set.
     */
    val hintTitle: TextView? by elementFindViewById<TextView>(titleId)

    /**
     * Starts from the parent's title; each assignment re-runs the label refresh so the visible
     * labels follow it.
     */
    override var title: String? = super.title
        set(value) {
            field = value
            updateTitleAndHint()
        }

    /**
     * Null or blank turns the layout's error display off; for example, "" is stored but shows no
     * error.
     */
    var error: String? = null
        set(value) {
            field = value
            textInputLayout?.error = value
            textInputLayout?.isErrorEnabled = !field.isNullOrBlank()
        }

    override var hint: String? = super.hint
        set(value) {
            field = value
            updateTitleAndHint()
        }

    /**
     * The parent builds the view first, so every view lookup below can resolve.
     */
    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        return super.inflateAndFillViewInternal(inflater, parentHolder).also {
            textInputLayout?.run {
                // Enable the hint animation only once the initial layout has settled
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        this@run.isHintAnimationEnabled = true
                    }
                }, 500)

                // Lets other code reach the layout from the input widget through this tag key.
                inputWidget?.setTag(TEXT_INPUT_LAYOUT_KEY, textInputLayout)
                // The filter array replaces any filters already on the edit text, and it rejects
                // input beyond maxCounter. With 5, for example, a sixth character is dropped.
                maxLength?.let { maxCounter ->
                    this@ReTextInputLayoutElement.editText?.run {
                        filters = arrayOf(InputFilter.LengthFilter(maxCounter))
                    }
                }
                // Setters may have run before inflation, when the refresh returned early, so it is
                // applied here once the views exist.
                updateTitleAndHint()
                addAccessibilityCounterDescription(this@run)
            }
        }
    }

    @SuppressLint("RestrictedApi", "ClickableViewAccessibility")
    private fun updateTitleAndHint() {
        val textInputLayout = textInputLayout ?: return
        textInputLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // A non-null hint, even an empty one, selects the separate-title mode. The layout's own
        // hint is disabled so the two labels never show twice.
        if (this.hint != null) {
            hintTitle?.setVisible(true)
            hintTitle?.text = this.title
            textInputLayout.isHintEnabled = false
            inputWidget?.hint = this.hint
            // Marks the title as selected while the input has focus, so its state styling follows
            // focus.
            inputWidget?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                hintTitle?.isSelected = hasFocus
            }
            view?.run {
                this.isFocusable = true
                this.isFocusableInTouchMode = false
            }

            if (AccessibilityUtils.isEnabled()) {
                // Links the title to the input so screen readers read it as the input's label.
                inputWidget?.let { input ->
                    hintTitle?.labelFor = input.id
                }
            }
            inputWidget?.contentDescription = this.hint
        } else {
            hintTitle?.setVisible(false)
            // The title becomes the floating hint, and a null title turns the floating hint off
            // entirely.
            textInputLayout.isHintEnabled = this.title != null
            textInputLayout.hint = this.title
            view?.run {
                this.isFocusable = true
                this.isFocusableInTouchMode = false
            }
            textInputLayout.editText?.contentDescription = title
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addAccessibilityCounterDescription(textInputLayout: TextInputLayout) {
        if (AccessibilityUtils.isEnabled()) {
            inputWidget?.let { inputView ->
                this.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        inputView.announceForAccessibility(
                                Phrase.from(R.string.common_a11y_input_counter_description)
                                        .put("length", s.length)
                                        .put("maxCounter", textInputLayout.counterMaxLength)
                                        .put("available", textInputLayout.counterMaxLength - s.length)
                                        .format()
                                        .toString()
                        )
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        // do nothing
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // do nothing
                    }
                })
            }
        }
    }
}
