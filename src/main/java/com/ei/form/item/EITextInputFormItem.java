/*
 * Wraps an EditText as a form item whose value is the typed text. After each edit, the form item
 * listeners are told of the change and get the Editable itself as the value. applyType maps a
 * small set of input kinds onto Android input-type flags. saveValue and setValueFrom keep the text
 * as restore state, except while the field uses a password input type.
 */
package com.ei.form.item;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.utils.KeyboardUtils;
import com.ei.utils.Log;
import com.ei.views.EIStateErrorInterface;

public class EITextInputFormItem extends EIGenericFormItem implements EIWidgetInterface<EditText>, EIFormItemEditableInterface {

    public static enum EIInputType {
        DEFAULT,
        LOGIN,
        PASSWORD,
        DECIMAL,
        EMAIL,
        NUMERIC,
        MULTILINE,
        NUMERIC_PASSWORD,
        PHONE
    }

    protected final EditText editText;
    protected boolean multiline = false;

    public EITextInputFormItem(EditText editText, TextView label, View container) {
        super(container, label);
        this.editText = editText;
        if (label != null) {
            // Tapping the label moves focus into the field.
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EITextInputFormItem.this.editText.requestFocus();
                }
            });
        }
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    for (EIFormItemListener listener : getListeners()) {
                        // Listeners receive the live Editable, which keeps changing with later
                        // edits, so call toString to keep a snapshot.
                        listener.onItemValueChanged(s);
                    }
                }
            });
        }
    }

    public void applyType(EIInputType inputType) {

        // Makes no change when the field was built without an EditText.
        if (getWidget() == null) {
            Log.e("Input has been inflated, unable to applyType");
            return;
        }

        // DEFAULT has no case, so it leaves the current input type as it is.
        switch (inputType) {

            case PASSWORD:
                getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case NUMERIC_PASSWORD:
                getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case LOGIN:
                getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case PHONE:
                getWidget().setInputType(InputType.TYPE_CLASS_PHONE);

                break;
            case DECIMAL:
                getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                break;
            case EMAIL:
                getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                break;
            case NUMERIC:
                // NUMERIC allows a leading sign but no decimal point, while DECIMAL allows a
                // decimal point but no sign.
                getWidget().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case MULTILINE:
                getWidget().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // Removes the line limit so the field grows with its text.
                getWidget().setMaxLines(Integer.MAX_VALUE);
                break;
        }
    }

    @Override
    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }


    }

    @Override
    public void saveValue() {

        // Password text is never kept in restore state, and any earlier raw restore value is left
        // as it was.
        if (EIPasswordFormItem.isPasswordInputType(getWidget().getInputType())) {
            return;
        }
        setRawRestoreValue(getInputText());
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if (getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public void showInputMethod() {
        getWidget().requestFocus();
        // Focus is requested first so the keyboard opens for this field.
        KeyboardUtils.showKeyboard(getWidget());
    }

    @Override
    public EditText getWidget() {
        return editText;
    }

    @Override
    public EIInputMethod getInputMethod() {
        return EIInputMethod.KEYBOARD;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    @Override
    public Object getObject() {
        return editText.getText().toString();
    }

    @Override
    public Object getValue() {
        return getInputText();
    }

    @Override
    public void hideInputMethod() {
        KeyboardUtils.hideKeyboard(getWidget());
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty, though getValue still returns it untrimmed.
        return editText.getText().toString().trim().length() == 0;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    @Override
    public void setValueFrom(EIGenericFormItem gif) {
        // Expects the String stored by saveValue; a raw restore value of another type fails with
        // ClassCastException.
        setInputText((String) gif.getRawRestoreValue());
    }
}
