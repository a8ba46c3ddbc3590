/*
 * Adds a checkbox to the validate dialog and reports the checkbox state to its own listener.
 * newInstance stores the texts, layout, checkbox title, starting state and listener. onCreateView
 * shows the CompoundButton found by getCheckboxId and sets it up from those fields. onClick reads
 * the button's current state, calls okWasPressed or cancelWasPressed, then dismisses.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.IdRes;

import com.ei.R;

public class EICheckableValidateDialog extends EIValidateDialog {
    private CharSequence checkboxTitle;
    /**
     * Starting state only: user toggles change the button, not this field, so the current value
     * must be read from compoundButton.
     */
    private boolean checked;
    private CompoundButton compoundButton;
    /**
     * This is a separate field from EIDialog.dialogListener, so setDialogListener does not reach
     * these checkbox callbacks.
     */
    private EICheckableValidateDialogListener listener;

    public static EICheckableValidateDialog newInstance(CharSequence title, CharSequence message, CharSequence validateText,
                                                        CharSequence cancelText, CharSequence checkboxTitle, boolean checked, int layoutId,
                                                        EICheckableValidateDialogListener listener) {
        EICheckableValidateDialog dialog = new EICheckableValidateDialog();

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setValidateText(validateText);
        dialog.setCancelText(cancelText);
        dialog.setLayoutId(layoutId);
        dialog.setListener(listener);
        dialog.setCheckboxTitle(checkboxTitle);
        dialog.setChecked(checked);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Any button other than the validate button counts as cancel. With no listener the dialog
        // still dismisses. compoundButton is set only in onCreateView, so a click must come after
        // the view exists.
        EICheckableValidateDialogListener listener = getListener();

        if (listener != null) {
            if (view.equals(getValidateButton())) {
                listener.okWasPressed(this, compoundButton.isChecked());
            } else {
                listener.cancelWasPressed(this, compoundButton.isChecked());
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout must contain a CompoundButton with this id. It is made visible here,
        // so the layout may keep it hidden.
        compoundButton = view.findViewById(getCheckboxId());
        compoundButton.setVisibility(View.VISIBLE);
        compoundButton.setText(getCheckboxTitle());
        compoundButton.setChecked(isChecked());

        return view;
    }

    /**
     * Override in a subclass whose layout uses another id for the checkbox.
     */
    @IdRes
    public int getCheckboxId() {
        return R.id.checkbox;
    }

    public CharSequence getCheckboxTitle() {
        return checkboxTitle;
    }

    public EICheckableValidateDialogListener getListener() {
        return listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckboxTitle(CharSequence checkboxTitle) {
        this.checkboxTitle = checkboxTitle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setListener(EICheckableValidateDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks get the checkbox state as read at click time, before the dialog dismisses.
     */
    public interface EICheckableValidateDialogListener {
        void okWasPressed(EIDialog dialog, boolean checked);

        void cancelWasPressed(EIDialog dialog, boolean checked);
    }
}
