/*
 * Turns a TextView into a tappable field that opens a time picker and holds the chosen time as a
 * Date. A tap opens one of two pickers: one the fragment shows using a dialog id and labels, or
 * the activity's default time picker dialog. Both report back through one validate listener. When
 * the picked time differs from the stored one, the item stores it, shows it in the TextView, calls
 * the optional change callback and then the form item listeners.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.restore.EIDateSaver;
import com.ei.views.EIStateErrorInterface;

import java.util.Calendar;

public class EITimeChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>, View.OnClickListener,
    EIFormItemEditableInterface {

	public interface onDateChangeListener {
		void onDateChange();
	}

	protected int chooserDialogId;
	protected final TextView textView;
	protected String validateLabel;
	protected String cancelLabel;
	protected Date date;
	protected String datePattern = null;
	protected onDateChangeListener onDateChangeListener;
	protected EIFragment fragment;

	public EITimeChooserFormItem(TextView textView, View container) {
		this(textView, null, container);
	}

	public EITimeChooserFormItem(TextView textView, TextView label, View container) {
		super(container, label);

		this.textView = textView;
		textView.setOnClickListener(this);

		textView.setFocusable(true);
		// Focusable for key navigation but not on touch, so a single tap fires the click instead
		// of first taking focus.
		textView.setFocusableInTouchMode(false);

	}

	@Override
	public TextView getWidget() {
		return textView;
	}

	public String getCancelLabel() {
		return cancelLabel;
	}

	public int getChooserDialogId() {
		return chooserDialogId;
	}

	public Date getDate() {
		return date;
	}

	public String getDatePatern() {
		return datePattern;
	}

	public EIFragment getFragment() {
		return fragment;
	}

	@Override
	public Object getObject() {
		return getDate();
	}

	public onDateChangeListener getOnDateChangeListener() {
		return onDateChangeListener;
	}

	@Override
	public Object getValue() {
		// The value uses a fixed formatter, separate from the display pattern chosen in setDate.
		return getDate() != null ? getDate().format(Date.CLASSIC_WS_DATE_FORMATTER) : null;
	}

	public String getValidateLabel() {
		return validateLabel;
	}

	@Override
	public boolean isEmpty() {
		return date == null;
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
	public void onClick(View v) {
        EIValidateDialogListener listener = new EIValidateDialogListener() {

            @Override
            public void okWasPressed(EIDialog dialog) {
                Date oldDate = getDate();
                Date newDate = new Date(dialog.getDate().getTimeInMillis());
                // Listeners run only on the first pick or when the wrapped date differs from the
                // stored one.
                if (oldDate == null || !newDate.getDate().equals(oldDate.getDate())) {
                    setDate(newDate);
                    if (getOnDateChangeListener() != null) {
                        getOnDateChangeListener().onDateChange();
                    }
                    for (EIFormItemListener updater : getListeners()) {
                        updater.onItemValueChanged(newDate);
                    }
                }
            }

            @Override
            public void dialogWasDismissed(EIDialog dialog) {
            }

            @Override
            public void cancelWasPressed(EIDialog dialog) {
            }
        };
        if (v == textView) {


			// A non-zero id, set by setTimePickerDialog, selects the fragment's picker. The picker
			// starts at the stored time's hour and minute, or at the current time when none is
			// stored. The fragment must be set on this path, because it is used without a null
			// check.
			if (getChooserDialogId() != 0) {
				Calendar cal = Calendar.getInstance();
				if (getDate() != null) {
					cal.setTime(getDate().getDate());
				}
				fragment.showDefaultTimePickerDialog(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), getValidateLabel(),
                    getCancelLabel(), getChooserDialogId(), listener);
			} else {
                // Without a fragment or its activity, the tap does nothing.
                if (fragment != null && fragment.getEIActivity() != null) {
					EIDialog dialog = fragment
							.getEIActivity()
							.getDefaultTimePickerDialog(getDate());
					dialog.setDialogListener(listener);
					fragment.showCustomDialog(dialog);
				}
			}
		}
	}

	@Override
	public void saveValue() {
		// Saves both the shown text and the date so setValueFrom can bring back exactly what was
		// displayed.
		setRawRestoreValue(new EIDateSaver(textView.getText().toString(), this.getDate()));
	}

	public void setClickable(boolean state) {
		textView.setClickable(state);
	}

	public void setDate(Date date) {
		this.date = date;
		if (date != null) {
            // A pattern set through setDatePatern overrides the default hour-minute display.
            if (datePattern != null) {
                textView.setText(date.format(datePattern));
            } else {
                textView.setText(date.format(Date.NUMERICAL_HOUR_MINUTE_TIME_FORMATTER));
            }
		} else {

			// A null date clears the text, and isEmpty then reports true because the date is null.
			textView.setText("");
		}
	}

	public void setDatePatern(String datePatern) {
		this.datePattern = datePatern;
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

	public void setFragment(EIFragment fragment) {
		this.fragment = fragment;
	}

	public void setOnDateChangeListener(onDateChangeListener onDateChangeListener) {
		this.onDateChangeListener = onDateChangeListener;
	}

	public void setTimePickerDialog(EIFragment fragment, String validateLabel, String cancelLabel, int chooseDialogId) {
		this.fragment = fragment;
		this.validateLabel = validateLabel;
		this.cancelLabel = cancelLabel;
		this.chooserDialogId = chooseDialogId;
	}

	@Override
	public void setValueFrom(EIGenericFormItem gif) {
		EIDateSaver restoreObj = (EIDateSaver) gif.getRawRestoreValue();
		setDate(restoreObj.date);
		// The saved text replaces what setDate just formatted, so the field reads as it did when
		// saved, even if the pattern has changed since.
		textView.setText(restoreObj.text);

	}
}
