/*
 * Shows a DatePicker in a custom layout and reports the chosen day through an
 * EIValidateDialogListener. newInstance stores the start date (now when null), texts, layout,
 * title format and field set. onCreateView points lastDate at that Calendar, formats the title
 * from it, may hide the day column, and registers this class for picker changes. Each
 * onDateChanged writes into lastDate and refreshes the title. The validate button then leaves the
 * result in date, where the listener reads it through getDate.
 */
package com.ei.dialogs;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.utils.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class EIDatePickerDialog extends EIDialog implements View.OnClickListener, DatePicker.OnDateChangedListener {

	/**
	 * Selects which parts of the date the dialog offers. Each value carries a SimpleDateFormat
	 * pattern, and DAY_MONTH_YEAR carries none. In this class only MONTH_YEAR changes behaviour,
	 * by hiding the day column.
	 */
	public enum EIDatePickerFields {
		SHORT_DAY_MONTH_YEAR("EEE dd MMMM yyyy"),
		DAY_MONTH_YEAR(null),
		MONTH_YEAR("MMMM yyyy"),
		DATE_MONTH_YEAR("dd MMMM yyyy");

		private final String pattern;

		private EIDatePickerFields(final String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	Button validateButton = null;
	Button cancelButton = null;
	/**
	 * Working Calendar that the picker writes into. When date was set, it is that same Calendar
	 * object, so changes show through getDate at once.
	 */
	private Calendar lastDate = null;
	private DatePicker datePicker = null;
	private String titleDateFormat = null;
	private SimpleDateFormat format = null;
	private EIDatePickerFields fields = EIDatePickerFields.DAY_MONTH_YEAR;

    /**
     * Returns null when the listener is missing or of another type. onClick then skips both
     * callbacks and only dismisses.
     */
    private EIValidateDialogListener getValidateDialogListener() {
        if (getDialogListener() instanceof EIValidateDialogListener) {
            return (EIValidateDialogListener) getDialogListener();
        }
        return null;
    }
	private TextView title_TV;
	/**
	 * Set by the first onDateChanged and never cleared, so after that, validation relies on
	 * lastDate alone.
	 */
	private boolean onDateChangedCalled;

	public static EIDatePickerDialog newInstance(final Date date, final String titleDateFormat, final CharSequence validateText,
			final CharSequence cancelText, final int layoutId, final EIValidateDialogListener listener, final EIDatePickerFields fields) {

		final EIDatePickerDialog dialog = new EIDatePickerDialog();

		// Calendar.getInstance holds the current moment, so a null date opens the picker on today.
		final Calendar date2 = Calendar.getInstance();
		
		if (date != null) {
			date2.setTime(date.getDate());
		}

		dialog.setDate(date2);
		dialog.setLayoutId(layoutId);
		dialog.setValidateText(validateText);
		dialog.setCancelText(cancelText);
		dialog.setDialogListener(listener);
		dialog.setTitleDateFormat(titleDateFormat);
		dialog.setFields(fields);

		return dialog;
	}

	/**
	 * Hides the day column for month-and-year pickers. The first three blocks look up private
	 * DatePicker fields by name through reflection. Each block has its own try, so a failure in
	 * one is only logged and the next still runs. A field name this platform lacks simply matches
	 * nothing.
	 */
	private void removeDayField() {

		try {
			final Field[] datePickerDialogFields = DatePicker.class.getDeclaredFields();
			for (final Field datePickerDialogField : datePickerDialogFields) {
				if ("mDaySpinner".equals(datePickerDialogField.getName())) {
					datePickerDialogField.setAccessible(true);
					final Object dayPicker = datePickerDialogField.get(datePicker);
					((View) dayPicker).setVisibility(View.GONE);
				}
			}
		} catch (final SecurityException e) {
			Log.d(e.getMessage());
		} catch (final IllegalArgumentException e) {
			Log.d(e.getMessage());
		} catch (final IllegalAccessException e) {
			Log.d(e.getMessage());
		}

		try {
			final Field[] datePickerDialogFields = DatePicker.class.getDeclaredFields();
			for (final Field datePickerDialogField : datePickerDialogFields) {
				if ("mDaySpinnerInput".equals(datePickerDialogField.getName())) {
					datePickerDialogField.setAccessible(true);
					final Object dayPicker = datePickerDialogField.get(datePicker);
					((View) dayPicker).setVisibility(View.GONE);
				}
			}
		} catch (final SecurityException e) {
			Log.d(e.getMessage());
		} catch (final IllegalArgumentException e) {
			Log.d(e.getMessage());
		} catch (final IllegalAccessException e) {
			Log.d(e.getMessage());
		}

		// hide the day picker
		try {
			final Field[] datePickerDialogFields = DatePicker.class.getDeclaredFields();
			for (final Field datePickerDialogField : datePickerDialogFields) {
				if ("mDayPicker".equals(datePickerDialogField.getName())) {
					datePickerDialogField.setAccessible(true);
					final Object dayPicker = datePickerDialogField.get(datePicker);
					((View) dayPicker).setVisibility(View.GONE);
				}
			}
		} catch (final SecurityException e) {
			Log.d(e.getMessage());
		} catch (final IllegalArgumentException e) {
			Log.d(e.getMessage());
		} catch (final IllegalAccessException e) {
			Log.d(e.getMessage());
		}

		// newer platforms keep the day spinner in an internal delegate, look it up by id
		final int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
		// getIdentifier returns 0 when no such id exists, so 0 means there is nothing to hide.
		if (datePicker != null && daySpinnerId != 0) {
			final View daySpinner = datePicker.findViewById(daySpinnerId);
			if (daySpinner != null) {
				daySpinner.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called after each date change to keep the title in step with lastDate. It does nothing when
	 * the layout has no title view, and formats the same way onCreateView does.
	 */
	private void updateDayText() {
		if (title_TV != null) {
			// if titleDateFormat is set use it else use fullDate
			if (getTitleDateFormat() != null) {
				if (format == null) {
					format = new SimpleDateFormat(getTitleDateFormat());
				} else {
					format.applyPattern(getTitleDateFormat());
				}
				title_TV.setText(format.format(lastDate.getTime()));
			} else {
				title_TV.setText(new Date(lastDate).getFullDate());
			}
		}
	}

    @Override
    public void onClick(final View v) {

        final EIValidateDialogListener validateDialogListener = getValidateDialogListener();

        if (validateDialogListener != null) {
            if (v.equals(validateButton)) {
                // Publishes the picked Calendar as the result that listeners read through getDate.
                date = lastDate;
                datePicker.clearFocus();

                // take the picker's values if onDateChanged was never called
                if (!Boolean.TRUE.equals(onDateChangedCalled)) {
                    lastDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }

                validateDialogListener.okWasPressed(this);
            } else {
                validateDialogListener.cancelWasPressed(this);
            }
        }
        dismiss();
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// State is restored before inflating, because after re-creation the layoutId, date and
		// texts come from the bundle.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}

		final ViewGroup dialogView = (ViewGroup) inflater.inflate(layoutId, container);

		datePicker = dialogView.findViewById(R.id.datepicker);

		// A reference copy, not a clone: later set calls on lastDate also change date.
		lastDate = date;
		if (lastDate == null) {
			lastDate = Calendar.getInstance();
		}

		// Any title passed in is replaced by the formatted start date. For example, the pattern
		// "MMMM yyyy" gives the month name and a four-digit year. The day column is hidden only
		// inside this branch, so MONTH_YEAR without a title format still shows the day.
		if (getTitleDateFormat() != null) {
			if (format == null) {
				format = new SimpleDateFormat(getTitleDateFormat());
			} else {
				format.applyPattern(getTitleDateFormat());
			}

			title = format.format(lastDate.getTime());

			if (getFields().equals(EIDatePickerFields.MONTH_YEAR)) {
				removeDayField();
			}
			
		} else {
			title = new Date(lastDate).getFullDate();
		}

		title_TV = dialogView.findViewById(R.id.title);
		final TextView messageTextView = dialogView.findViewById(R.id.message);

		if (title_TV != null && title != null) {
			title_TV.setText(title);
		}

		// A null message hides the message view rather than leaving the layout's text.
		if (messageTextView != null) {
			if (message != null) {
				messageTextView.setText(message);
			} else {
				messageTextView.setVisibility(View.GONE);
			}
		}

		if (datePicker != null) {
			// Registers this class as the change listener, so onDateChanged fires on each later
			// picker edit. The calendar panel is turned off so only the spinner fields show.
			datePicker.init(lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH),
					this);
			
			datePicker.setCalendarViewShown(false);
		}

		// The layout must provide validate and cancel buttons. Both route to onClick, which tells
		// them apart by identity.
		validateButton = dialogView.findViewById(R.id.validate);
		validateButton.setText(validateText);
		validateButton.setOnClickListener(this);

		cancelButton = dialogView.findViewById(R.id.cancel);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(this);

        addDummyView(dialogView.findViewById(R.id.dialog_root));

		return dialogView;
	}

	@Override
	public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
		// monthOfYear is zero-based like Calendar.MONTH (0 for January, 11 for December), so it is
		// stored unchanged.
		onDateChangedCalled = true;
		lastDate.set(Calendar.YEAR, year);
		lastDate.set(Calendar.MONTH, monthOfYear);
		lastDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		updateDayText();
	}

	public EIDatePickerFields getFields() {
		return fields;
	}

	public String getTitleDateFormat() {
		return titleDateFormat;
	}

	public void setFields(final EIDatePickerFields fields) {
		this.fields = fields;
	}

	public void setTitleDateFormat(final String titleDateFormat) {
		this.titleDateFormat = titleDateFormat;
	}
}
