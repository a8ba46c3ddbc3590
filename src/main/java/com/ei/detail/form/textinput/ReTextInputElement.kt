package com.ei.detail.form.textinput

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.annotation.LayoutRes
import com.ei.R
import com.ei.detail.ReFormElement
import com.ei.extensions.hideKeyboard
import com.ei.extensions.setImeAction
import com.ei.extensions.showKeyboard
import com.ei.utils.AccessibilityUtils
import com.ei.views.utils.SimpleTextWatcher

/**
 * IBAN text is shown in space-separated groups of four characters.
 */
private const val IBAN_GROUP_SIZE = 4

/** Elements editable text element, wraps multiple EditText features to one unit
 * @param layoutId Resource layout id to override default layout
 * @param title A title text to be shown above element
 * @param value Initial input value
 * @param elementHint Initial element hint
 * @param inputType Controls the type of data can be inputted to this element
 * @param maxLength Sets the maximum number of characters user is allowed to enter.
 * @param inputId Elements input element id
 */
open class ReTextInputElement(
    @LayoutRes layoutId: Int,
    title: String? = null,
    value: String? = null,
    elementHint: String? = null,
    unit: String? = null,
    val inputType: ReInputType = ReInputType.DEFAULT,
    val maxLength: Int? = null,
    inputId: Int = R.id.lisa_form_item_input
) : ReFormElement<EditText, String>(
    layoutId,
    title,
    value,
    unit,
    inputId
) {

    val editText: EditText? by elementFindViewById(inputId)

    override val inputWidget: EditText?
        get() = editText

    open var hint: String? = elementHint
        set(value) {
            field = value
            editText?.hint = value
        }

    var imeAction: ImeAction? = null
        set(value) {
            field = value
            // When imeAction is null, the title and action are null and actionType falls back to
            // 0.
            inputWidget?.let { it.setImeAction(value?.title, value?.actionType ?: 0, value?.action) }
        }

    /**
     * Kept so that watchers added before inflation are attached to every newly inflated EditText.
     */
    private val textWatchers = mutableListOf<TextWatcher>()

    override fun inflateAndFillViewInternal(
        inflater: LayoutInflater,
        parentHolder: ViewGroup?
    ): View {
        // The super call runs first so that editText can be found in the inflated view.
        val root = super.inflateAndFillViewInternal(inflater, parentHolder)
        // Reassigning these runs their setters, so a hint or action set before inflation reaches
        // the new EditText.
        this@ReTextInputElement.hint = hint
        this.imeAction = imeAction
        editText?.let { input ->
            applyInputType(input)
            // This replaces any input filters already set on the EditText.
            maxLength?.let { length -> input.filters = arrayOf(InputFilter.LengthFilter(length)) }
            textWatchers.forEach { watcher -> input.addTextChangedListener(watcher) }
            // Registered after the stored watchers, so listeners receive the text after those
            // watchers have run.
            input.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    val text = s.toString()
                    listeners.forEach { listener ->
                        listener.invoke(text)
                    }
                }
            })
        }
        return root
    }

    /** A function that will add a watcher to text input element, which allows to trigger events when user inputs data
     * @param textWatcher observer to capture userInput
     */
    fun addTextChangedListener(textWatcher: TextWatcher) {
        textWatchers.add(textWatcher)
        // Stored in the list and also attached at once when the EditText already exists.
        editText?.addTextChangedListener(textWatcher)
    }

    fun removeTextChangedListener(textWatcher: TextWatcher) {
        // Removed from the list too, so later inflations do not attach it again.
        textWatchers.remove(textWatcher)
        editText?.removeTextChangedListener(textWatcher)
    }

    /** A function that will show the keyboard, that matches inputType set to this element */
    fun showKeyboard() {
        editText?.requestFocus()
        editText?.let { it.showKeyboard() }
    }

    /** A function that will hide the keyboard */
    fun hideKeyboard() {
        editText?.let { it.hideKeyboard() }
    }

    /**
     * Without an EditText this returns "", never null.
     */
    override fun getElementValue(): String? {
        return editText?.let {
            val value = it.text.toString()
            // IBAN spaces are stripped, so "DE89 3704" is returned as "DE893704".
            if (inputType == ReInputType.IBAN) value.replace(" ", "") else value
        } ?: ""
    }

    override fun onElementValueSet(value: String?) {
        editText?.setText(value)
        // With accessibility enabled, the caret moves to the end of the newly set text.
        if (AccessibilityUtils.isEnabled()) {
            editText?.setSelection(editText?.text?.length ?: 0)
        }
    }

    private fun applyInputType(input: EditText) {
        when (inputType) {
            ReInputType.LOGIN -> {
                input.inputType = InputType.TYPE_CLASS_TEXT
                // The visible-password variation is added only when accessibility is disabled.
                if (!AccessibilityUtils.isEnabled()) {
                    input.inputType =
                        input.inputType or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
            }
            ReInputType.PASSWORD -> {
                input.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            ReInputType.NUMERIC_LOGIN -> {
                input.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            ReInputType.NUMERIC_PASSWORD -> {
                input.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }
            ReInputType.NUMERIC -> {
                input.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
            }
            ReInputType.NUMBER -> {
                input.inputType = InputType.TYPE_CLASS_NUMBER
            }
            ReInputType.CVV -> {
                input.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }
            ReInputType.EMAIL -> {
                input.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            ReInputType.DECIMAL -> {
                input.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            ReInputType.PHONE -> {
                input.inputType = InputType.TYPE_CLASS_PHONE
            }
            ReInputType.MULTILINE -> {
                input.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                // Multiline input has no limit on the number of lines.
                input.maxLines = Int.MAX_VALUE
            }
            ReInputType.IBAN -> {
                input.inputType = InputType.TYPE_CLASS_TEXT
                // As with LOGIN, the visible-password variation is added only when accessibility
                // is disabled.
                if (!AccessibilityUtils.isEnabled()) {
                    input.inputType =
                        input.inputType or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                // Each call attaches a new group-formatting watcher, which regroups the current
                // value as soon as it is created.
                addTextChangedListener(GroupFormattingTextWatcher(this, IBAN_GROUP_SIZE, maxLength = maxLength))
            }
            else -> {
            }
        }
    }

    enum class ReInputType {
        DEFAULT,
        LOGIN,
        PASSWORD,
        DECIMAL,
        EMAIL,
        NUMERIC,
        MULTILINE,
        NUMERIC_LOGIN,
        NUMERIC_PASSWORD,
        CVV,
        PHONE,
        NUMBER,
        IBAN
    }

    /**
     * @param title Specifies the soft keyboards action button label
     * @param action Set the action for the soft keyboards action button
     * @param actionType Set the ime action type
     */
    class ImeAction(
        val title: String?,
        val action: ((editText: EditText) -> Unit)? = null,
        val actionType: Int = EditorInfo.IME_ACTION_SEND
    )
}
