package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.ei.R;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.util.Calendar;

/**
 * Dialog with a 24-hour TimePicker. On validate, the picked hour and minute are written into date
 * before okWasPressed runs.
 */
public class EITimePickerDialog extends EIDialog implements View.OnClickListener {

    /**
     * Reference to the validate button.
     */
    Button validateButton = null;
    /**
     * Reference to the cancel button.
     */
    Button cancelButton = null;
    private TimePicker timePicker = null;

    /**
     * Get the dialog listener as an {@link EIValidateDialogListener}.
     *
     * @return the dialog listener if it is an instance of {@link EIValidateDialogListener}
     * or <code>null</code> otherwise
     */
    private EIValidateDialogListener getValidateDialogListener() {
        EIDialogListener listener = getDialogListener();
        if (listener instanceof EIValidateDialogListener) {
            return (EIValidateDialogListener) listener;
        }
        return null;
    }

    /**
     * Factory method to create a new instance of {@link EITimePickerDialog}.
     *
     * @param hourOfDay    the starting hour of day
     * @param minute       the starting minute
     * @param okText       the text for validate button
     * @param cancelText   the text for the cancel button
     * @param layoutId     the layout id of the dialog
     * @param dialogListener the {@link EIValidateDialogListener} listener
     * @return new instance of a {@link EITimePickerDialog} with all the needed parameters
     */
    public static EITimePickerDialog newInstance(int hourOfDay, int minute, CharSequence okText, CharSequence cancelText, int layoutId, EIValidateDialogListener dialogListener) {
        EITimePickerDialog eiTimePickerDialog = new EITimePickerDialog();
        // Calendar starts at the current time. Only hour and minute are replaced, so the day,
        // seconds and milliseconds stay those of the creation moment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        eiTimePickerDialog.setDate(calendar);
        eiTimePickerDialog.setLayoutId(layoutId);
        eiTimePickerDialog.setValidateText(okText);
        eiTimePickerDialog.setCancelText(cancelText);
        eiTimePickerDialog.setDialogListener(dialogListener);
        return eiTimePickerDialog;
    }

    @Override
    public void onClick(View v) {
        // A listener that is not an EIValidateDialogListener gets no callback, but the dialog is
        // still dismissed.
        EIValidateDialogListener validateDialogListener = getValidateDialogListener();
        if (validateDialogListener != null) {
            if (v.equals(validateButton)) {
                // Store the picked time in the date
                date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                // date is set before the callback, so the listener can read the picked time from
                // the dialog.
                date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                validateDialogListener.okWasPressed(this);
            } else {
                // Any view other than the validate button counts as cancel.
                validateDialogListener.cancelWasPressed(this);
            }
        }
        // Dismiss the dialog
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before date and the texts are read below, so a recreated dialog shows the saved
        // values.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutId, container);

        timePicker = rootView.findViewById(R.id.timepicker);
        if (timePicker != null) {
            timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
            // In 24-hour mode the picker hour matches HOUR_OF_DAY directly, e.g. 21 stays 21.
            timePicker.setIs24HourView(Boolean.TRUE);
        }

        // The layout must contain validate and cancel buttons, because setText is called on them
        // without a null check.
        validateButton = rootView.findViewById(R.id.validate);
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this);

        addDummyView((ViewGroup) rootView.findViewById(R.id.dialog_root));
        return rootView;
    }
}
