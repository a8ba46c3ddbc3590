/*
 * Shows a system date picker dialog that opens on a given date, or today by default, and does not
 * allow dates after the current moment. The chosen date is passed to the listener. newInstance
 * splits the default date into year, month and day fields, onCreateDialog passes them to
 * DatePickerDialog, and onDateSet builds a Date from the picked values.
 */
package com.e_i.presse.view.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.e_i.presse.view.DialogFragmentBase;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragmentBase<DatePickerFragment.DatePickerFragmentListener> implements DatePickerDialog.OnDateSetListener {
    /**
     * The month is zero-based, as in both Calendar and DatePickerDialog, so it needs no conversion
     * in either direction.
     */
    private int defaultYear, defaultMonth, defaultDay;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dates in the future cannot be picked
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, defaultYear, defaultMonth, defaultDay);
        // The upper limit is the moment the dialog is created.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (listener != null) {
            // The Calendar starts at the current instant, so only year, month and day come from
            // the picker; the returned Date keeps the current time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            listener.userHasSetDate(calendar.getTime());
        }
    }

    public static DatePickerFragment newInstance(DatePickerFragmentListener listener) {
        return newInstance(new Date(), listener);
    }

    public static DatePickerFragment newInstance(Date defaultDate, DatePickerFragmentListener listener) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setCancelable(true);
        // A null default date falls back to the current date.
        Date requestedDate = (defaultDate == null) ? new Date() : defaultDate;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(requestedDate);
        datePickerFragment.defaultYear = calendar.get(Calendar.YEAR);
        datePickerFragment.defaultMonth = calendar.get(Calendar.MONTH);
        datePickerFragment.defaultDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerFragment.listener = listener;

        return datePickerFragment;
    }

    @Override
    public boolean handlePositiveButtonClick() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public static interface DatePickerFragmentListener extends com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener {
        void userHasSetDate(Date date);
    }
}
