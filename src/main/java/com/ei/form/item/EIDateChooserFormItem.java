/*
 * A form item that shows a Date as text in a TextView and opens a picker dialog when the view is
 * clicked. The date field holds the value, and setDate keeps the text in step with it. onClick
 * uses the fragment's configured picker when setDatePickerDialog gave a nonzero dialog id, and the
 * activity's default picker otherwise. On OK, a different date is stored and the date-change
 * listener and every item listener are told. Save and restore go through an EIDateSaver that pairs
 * the shown text with the date.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.restore.EIDateSaver;
import com.ei.views.EIStateErrorInterface;

public class EIDateChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>, View.OnClickListener, EIFormItemEditableInterface {

	protected final TextView textView;
	protected Date date;
	/**
	 * When null, setDate falls back to the LITERAL_FULL_DATE_WITHOUT_YEAR_IF_CURRENT_FORMATTER
	 * format.
	 */
	protected String datePattern = null;
	protected EIDatePickerDialog.EIDatePickerFields fields;
	protected EIFragment fragment;
	protected String validateLabel;
	protected String cancelLabel;
	/**
	 * Zero means no configured picker, and onClick then uses the activity's default date picker.
	 */
	protected int chooserDialogId;
	protected onDateChangeListener onDateChangeListener;

	public EIDateChooserFormItem(TextView textView, View layout) {
		this(textView, null, layout);
	}

	public EIDateChooserFormItem(TextView textView, TextView title, View layout) {
		super(layout, title);
		this.textView = textView;
		this.textView.setOnClickListener(this);
		// The view can take focus, but a tap does not give it focus first, so the first tap goes
		// straight to onClick and opens the picker.
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(false);
	}

	@Override
	public Object getObject() {
		return getDate();
	}

	@Override
    public TextView getWidget() {
		return textView;
	}
	
	public Date getDate() {
		return date;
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
	public boolean isEmpty() {
		return (date == null);
	}

	@Override
	public void onClick(View view) {
		EIValidateDialogListener listener = new EIValidateDialogListener() {
			@Override
			public void cancelWasPressed(EIDialog eiDialog) {
                // Not used here
			}
			@Override
			public void dialogWasDismissed(EIDialog eiDialog) {
                // Not used here
			}
			@Override
			public void okWasPressed(EIDialog eiDialog) {
				Date oldDate = getDate();
                // Builds a fresh Date from the dialog's millisecond time, so later changes inside
                // the dialog do not reach the stored value.
                Date newDate = new Date(eiDialog.getDate().getTimeInMillis());
                // The first pick always counts as a change because oldDate is null. After that,
                // picking a value whose getDate() equals the current one changes nothing and
                // notifies no one.
                if (oldDate == null || !newDate.getDate().equals(oldDate.getDate())) {
					setDate(newDate);
					if (getOnDateChangeListener() != null) {
						getOnDateChangeListener().onDateChange();
					}
					for (EIFormItemListener listener : getListeners()) {
						listener.onItemValueChanged(newDate);
					}
				}
			}
		};
        if(view == textView) {
			// The configured path needs fragment to be set, because it is called here without a
			// null check. It also passes the pattern, labels and fields given to
			// setDatePickerDialog.
			if (chooserDialogId != 0) {
                fragment.showDefaultDatePickerDialog(getDate(), datePattern, validateLabel, cancelLabel, chooserDialogId, listener, fields);
            } else {
                // The default picker is quietly skipped when there is no fragment or no attached
                // activity, so the click then does nothing.
                if (fragment != null && fragment.getEIActivity() != null) {
                    EIDialog eiDatePickerDialog = fragment.getEIActivity().getDefaultDatePickerDialog(getDate());
                    eiDatePickerDialog.setDialogListener(listener);
                    fragment.showCustomDialog(eiDatePickerDialog);
                }
            }
		}
	}
	
	public void setClickable(boolean clickable) {
		this.textView.setClickable(clickable);
	}

	@Override
	public void saveValue() {
		// Both the shown text and the Date are saved, so a restore can bring back text that was
		// set apart from the formatted date.
		setRawRestoreValue(new EIDateSaver(textView.getText().toString(), getDate()));
	}
	
	public void setDatePatern(String datePatern) {
		datePattern = datePatern;
	}
	
	public String getDatePatern() {
		return datePattern;
	}
	
	public void setDate(Date date) {
		this.date = date;
		if (date != null) { 
			if (datePattern != null) {
				// A custom pattern takes priority over the default literal format.
				textView.setText(date.format(datePattern));
			} else {
				textView.setText(date.format(Date.LITERAL_FULL_DATE_WITHOUT_YEAR_IF_CURRENT_FORMATTER, ""));
			}
		} else {
			// A null date clears the text, which matches isEmpty reporting true.
			textView.setText("");
		}
	}
	
	/**
	 * Only stores the configuration. A nonzero chooserDialogId is what makes onClick use it.
	 */
	public void setDatePickerDialog(EIFragment fragment, final String validateLabel, final String cancelLabel, final int chooserDialogId, EIDatePickerDialog.EIDatePickerFields fields) {
		this.fragment = fragment;
		this.validateLabel = validateLabel;
		this.cancelLabel = cancelLabel;
		this.chooserDialogId = chooserDialogId;
		this.fields = fields;
	}
	
	public EIDatePickerDialog.EIDatePickerFields getFields() {
		return fields;
	}
	
	public int getChooserDialogId() {
		return chooserDialogId;
	}
	
	public String getCancelLabel() {
		return cancelLabel;
	}
	
	public String getValidateLabel() {
		return validateLabel;
	}
	
	public EIFragment getFragment() {
		return fragment;
	}
	
	public void setFragment(EIFragment fragment) {
		this.fragment = fragment;
	}

	public interface onDateChangeListener {
		void onDateChange();
	}

	public com.ei.form.item.EIDateChooserFormItem.onDateChangeListener getOnDateChangeListener() {
		return onDateChangeListener;
	}

	public void setOnDateChangeListener(onDateChangeListener onDateChangeListener) {
		this.onDateChangeListener = onDateChangeListener;
	}
	
	@Override
	public void setInError(boolean inError) {
		super.setInError(inError);
		if (getWidget() instanceof EIStateErrorInterface) {
			((EIStateErrorInterface) getWidget()).setInError(inError);
		}
		// Unlike the base class, this also shows the error state on the title when the title
		// supports it.
		if (getTitle() instanceof EIStateErrorInterface) {
			((EIStateErrorInterface) getTitle()).setInError(inError);
		}
	}

	@Override
	public void setValueFrom(EIGenericFormItem item) {
		// The source item must hold an EIDateSaver from saveValue. The saved text is written after
		// setDate because setDate would otherwise replace it with freshly formatted text.
		EIDateSaver dateSaver = (EIDateSaver) item.getRawRestoreValue();
		setDate(dateSaver.date);
		textView.setText(dateSaver.text);
	}

	@Override
	public Object getValue() {
		// The request value uses CLASSIC_WS_DATE_FORMATTER whatever pattern is used for display,
		// and is null when no date is set.
		return getDate()!=null ? getDate().format(Date.CLASSIC_WS_DATE_FORMATTER) : null;
	}

}
