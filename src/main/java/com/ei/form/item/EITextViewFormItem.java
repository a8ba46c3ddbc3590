/*
 * Wraps a TextView as a display-only form item. It has no value or object, never reports empty,
 * and saving or restoring state does nothing, so its text changes only through setInputText.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

public class EITextViewFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView> {

    protected final TextView textView;

    public EITextViewFormItem(TextView label, TextView textView, View container) {
        super(container, label);
        this.textView = textView;
    }

    public EITextViewFormItem(TextView textView, View container) {
        // No label is attached in this form.
        super(container, null);
        this.textView = textView;
    }

    @Override
    public TextView getWidget() {
        return textView;
    }

    @Override
    public Object getObject() {
        return null;
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void saveValue() {

    }

    public void setInputText(String text) {
        textView.setText(text);
    }

    @Override
    public void setValueFrom(EIGenericFormItem gif) {

    }
}
