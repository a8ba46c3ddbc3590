/*
 * Builds a form screen inside an Android fragment. Each add/get helper inflates a layout into a
 * holder view, wraps the widget in a form item and registers it in eiForm, then clears the loading
 * placeholder. Validate, modify and cancel buttons are tagged with EIButtonType and routed through
 * onClick, either to validateForm, which calls formWasValidated or formValidationFailed, or to
 * buttonClicked. Because the instance is retained, onCreateMainView parks the previous form in
 * savedEiForm and onResume copies its values, by position, into the newly built items. When
 * fixFormLifecycle returns true, onSaveInstanceState also stores each item's raw value and swaps
 * widget ids, and restoreFormsValueAndIds later reverses the swap.
 */
package com.ei.controls.fragments.templates;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.detail.EIDetailElement;
import com.ei.dialogs.EIDatePickerDialog.EIDatePickerFields;
import com.ei.extensions.ExceptionsExtensionsKt;
import com.ei.form.EIForm;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIAutoCompleteTextInputFormItem;
import com.ei.form.item.EIButtonFormItem;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIDateChooserFormItem;
import com.ei.form.item.EIFormHeader;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIPasswordFormItem;
import com.ei.form.item.EIRadioGroupFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.EIWebViewFormItem;
import com.ei.form.item.EIWidgetInterface;
import com.ei.form.item.type.EIButtonType;
import com.ei.style.EIStyle;
import com.ei.utils.Log;
import com.ei.utils.ViewUtils;
import com.ei.views.EIRadioGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses implement the three abstract callbacks, build the form with the add helpers, and get
 * this fragment as click listener on every form button it creates or finds.
 */
@SuppressWarnings("unused")
public abstract class EIFormFragmentTemplate extends EIFragment implements EIFragmentCommonInterface,
    View.OnClickListener
{
  /**
   * Bundle key for the HashMap that maps each temporary widget id set during saving back to the
   * widget's previous id.
   */
  private static final String FORM_RESTORATION_ID_MAP = "com.ei.controls.fragments.templates.EIFormFragmentTemplate.FORM_RESTORATION_ID_MAP";
  /**
   * Prefix for the per-item value keys; the item index is appended, so the first item's value is
   * stored under this prefix followed by "0".
   */
  private static final String FORM_RESTORATION_WIDGET_VALUES = "com.ei.controls.fragments.templates.EIFormFragmentTemplate.FORM_RESTORATION_WIDGET_VALUES";

  /**
   * Items are kept in the order of the add calls, and that order matters because both restore
   * paths match items by index.
   */
  protected EIForm              eiForm                = new EIForm();
  /**
   * Holds the previous view's form from onCreateMainView until restoreOldForm runs in onResume,
   * which sets it back to null.
   */
  protected EIForm              savedEiForm           = null;
  protected ViewGroup           formHolder;
  protected ViewGroup           buttonHolder;
  protected Button              validateButton        = null;
  private ViewGroup             emptyViewHolder       = null;
  protected ViewGroup           mainFormHolder;
  protected ViewGroup           formHeaderHolder;
  /**
   * The most recently added text, auto-complete or password input; addValidateModifyCancelButtons
   * wires its keyboard action to the validate button.
   */
  private EITextInputFormItem   lastTextInput         = null;

  /**
   * Set only in onSaveInstanceState when fixFormLifecycle is true, and cleared once
   * restoreFormsValueAndIds has applied it.
   */
  private Bundle                savedInstanceState;
  /**
   * The form item waiting for an activity result, paired with currentFormItemRequestCode; only the
   * latest request is tracked.
   */
  private EIRequestActivityForResultInterface activityForResultRequestingItem;
  private int                   currentFormItemRequestCode   = -1;
  /**
   * The IME action applied to lastTextInput; only IME_ACTION_SEND also gets a label and a listener
   * that clicks the validate button.
   */
  private int                   imeActionForLastInput        = EditorInfo.IME_ACTION_SEND;

  public EIFormFragmentTemplate()
  {
    super();
    // Keeping the instance across configuration changes keeps eiForm alive, which is what lets
    // onCreateMainView hand the old form to savedEiForm.
    setRetainInstance(true);
  }

  // utilities to add elements to the form
  public EICheckboxFormItem addCheckbox(int layout, String text, Boolean checkedInitially)
  {
    // Uses the default checkbox id R.id.input_CB, so the layout must contain a CompoundButton with
    // that id.
    return addCheckboxItem(getCheckbox(layout, text, checkedInitially, R.id.input_CB));
  }

  public EICheckboxFormItem addCheckbox(int layout, String text, Boolean checkedInitially, int checkboxWidgetId)
  {
    return addCheckboxItem(getCheckbox(layout, text, checkedInitially, checkboxWidgetId));
  }

  private EICheckboxFormItem getCheckbox(int layout, String text, Boolean checkedInitially, int checkboxWidgetId)
  {
    // getViewRoot has already attached the row to formHolder, so it shows at the end of the form
    // before the item is registered.
    View inflatedView = getViewRoot(layout);
    // The cast and calls require that the layout holds a CompoundButton with this id; a null
    // checkedInitially throws when unboxed for setChecked.
    CompoundButton checkbox = (CompoundButton) inflatedView.findViewById(checkboxWidgetId);
    checkbox.setText(text);
    checkbox.setChecked(checkedInitially);
    return new EICheckboxFormItem(checkbox, inflatedView);
  }

  /**
   * Every addXItem method follows this pattern: register the item, then drop the placeholder. The
   * item's view must already be in a holder, which the get helpers ensure.
   */
  public EICheckboxFormItem addCheckboxItem(EICheckboxFormItem checkboxFormItem)
  {
    addEiFormItem(checkboxFormItem);
    removeContainerIfNotEmpty();
    return checkboxFormItem;
  }

  // /////// dates
  public EIDateChooserFormItem addDateChooser(int layout, int dialogLayout, String title, String hint,
                                              String format)
  {
    // Defaults the chosen date to the current time.
    return addDateChooserItem(getDateChooser(layout, dialogLayout, title, hint, format, new Date(Calendar.getInstance()
        .getTimeInMillis())));
  }

  public EIDateChooserFormItem addDateChooser(int layout, int dialogLayout, String title, String hint,
                                              String format, Date date)
  {
    return addDateChooserItem(getDateChooser(layout, dialogLayout, title, hint, format, date));
  }

  public EIDateChooserFormItem addDateChooserItem(EIDateChooserFormItem dateChooserFormItem)
  {
    addEiFormItem(dateChooserFormItem);
    removeContainerIfNotEmpty();
    return dateChooserFormItem;
  }

  public <T> EISpinnerFormItem<T> addSpinner(int layout, int listItemLayout, String textInputTitle, List<T> items,
                                             EISpinnerFormItem.OnItemSelectedListener<T> listener)
  {
    // Wraps the list in an ArrayAdapter built on the activity context, so the fragment must be
    // attached when this is called.
    return addSpinnerItem(getSpinner(layout, textInputTitle, new ArrayAdapter<T>(getActivity(), listItemLayout, items), listener));
  }

  public <T> EISpinnerFormItem<T> addSpinner(int layout, String textInputTitle, BaseAdapter adapter,
                                             EISpinnerFormItem.OnItemSelectedListener<T> listener)
  {
    return addSpinnerItem(getSpinner(layout, textInputTitle, adapter, listener));
  }

  public <T> EISpinnerFormItem<T> addSpinner(int layout, @IdRes int spinnerWidgetId, String textInputTitle, BaseAdapter adapter, EISpinnerFormItem.OnItemSelectedListener<T> listener)
  {
    return addSpinnerItem(getSpinner(layout, spinnerWidgetId, textInputTitle, adapter, listener));
  }

  public <T> EISpinnerFormItem<T> addSpinnerItem(EISpinnerFormItem<T> spinnerFormItem)
  {
    addEiFormItem(spinnerFormItem);
    removeContainerIfNotEmpty();
    return spinnerFormItem;
  }

  public EITextViewFormItem addText(int layout, CharSequence text)
  {
    return addTextItem(getText(layout, text));
  }

  public EITextViewFormItem addTextItem(EITextViewFormItem textViewFormItem)
  {
    addEiFormItem(textViewFormItem);
    removeContainerIfNotEmpty();
    return textViewFormItem;
  }

  public EITextViewFormItem addTextValue(int layout, String valueName, String value)
  {
    return addTextValueItem(getTextValue(layout, valueName, value));
  }

  public EITextViewFormItem addTextValueItem(EITextViewFormItem textValueFormItem)
  {
    addEiFormItem(textValueFormItem);
    removeContainerIfNotEmpty();
    return textValueFormItem;
  }

  public <T> EIRadioGroupFormItem<T> addRadioGroupItem(EIRadioGroupFormItem<T> radioGroupFormItem)
  {
    addEiFormItem(radioGroupFormItem);
    removeContainerIfNotEmpty();
    return radioGroupFormItem;
  }

  public EITextInputFormItem addTextInput(int layout, String name, String hint)
  {
    return addTextInput(layout, name, hint, null);
  }

  public EITextInputFormItem addTextInput(int layout, String name, String hint, String unit)
  {
    return addTextInputItem(getTextInput(layout, name, hint, unit));
  }

  /**
   * Marking it multiline keeps addValidateModifyCancelButtons from wiring the IME send action to
   * this input.
   */
  public EITextInputFormItem addMultilineTextInput(int layout, String name, String hint)
  {
    EITextInputFormItem formItem = addTextInput(layout, name, hint);
    formItem.setMultiline(true);
    return formItem;
  }

  public EITextInputFormItem addTextInputItem(EITextInputFormItem textInputFormItem)
  {
    // Only the text input added last before the buttons receives the IME action, so add order
    // decides which field submits the form.
    lastTextInput = textInputFormItem;
    addEiFormItem(textInputFormItem);
    removeContainerIfNotEmpty();
    return textInputFormItem;
  }

  public EIAutoCompleteTextInputFormItem addAutoCompleteTextInput(int layout, String name, String hint)
  {
    return addAutoCompleteTextInput(layout, name, hint, null);
  }

  public EIPasswordFormItem addPassword(int layout, String name)
  {
    return addPasswordItem(getPassword(layout, name));
  }

  public EIPasswordFormItem addPasswordItem(EIPasswordFormItem passwordFormItem)
  {
    addEiFormItem(passwordFormItem);
    // Password items also count as the last text input.
    lastTextInput = passwordFormItem;
    removeContainerIfNotEmpty();
    return passwordFormItem;
  }

  public <T> EIRadioGroupFormItem<T> addRadioGroup(int layout, String title, ArrayAdapter<T> adapter,
                                                   EIRadioGroupFormItem.OnItemSelectedListener<T> listener)
  {
    return addRadioGroupItem(getRadioGroup(layout, title, adapter, listener));
  }

  public EIAutoCompleteTextInputFormItem addAutoCompleteTextInput(int layout, String name, String hint, String unit)
  {
    return addAutoCompleteTextInputItem(getAutoCompleteTextInput(layout, name, hint, unit));
  }

  public EIAutoCompleteTextInputFormItem addAutoCompleteTextInputItem(EIAutoCompleteTextInputFormItem textInputFormItem)
  {
    lastTextInput = textInputFormItem;
    addEiFormItem(textInputFormItem);
    removeContainerIfNotEmpty();
    return textInputFormItem;
  }

  public EIButtonFormItem addButton(int layout, String buttonText)
  {
    return addButtonItem(getButton(layout, buttonText));
  }

  public EIButtonFormItem addButtonItem(EIButtonFormItem buttonFormItem)
  {
    addEiFormItem(buttonFormItem);
    removeContainerIfNotEmpty();
    return buttonFormItem;
  }

  public EISeekBarFormItem addSeekBar(int layout, String title, int min, int max, int progress)
  {
    return addSeekBar(layout, title, min, max, progress, null);
  }

  public EISeekBarFormItem addSeekBar(int layout, String title, int min, int max, int progress, String unit)
  {
    return addSeekBarItem(getSeekBar(layout, title, min, max, progress, unit));
  }

  public EIWebViewFormItem addWebViewItem(EIWebViewFormItem webViewFormItem)
  {
    addEiFormItem(webViewFormItem);
    removeContainerIfNotEmpty();
    return webViewFormItem;
  }

  public EISeekBarFormItem addSeekBarItem(EISeekBarFormItem seekBarFormItem)
  {
    addEiFormItem(seekBarFormItem);
    removeContainerIfNotEmpty();
    return seekBarFormItem;
  }

  public EIFormHeader addHeader(int headerLayout, int subtitleLayout, String classificationTitle,
                                ArrayList<String> headerHierarchy)
  {
    return addHeaderItem(getHeader(headerLayout, subtitleLayout, classificationTitle, headerHierarchy));
  }

  public EIFormHeader addHeaderItem(EIFormHeader headerItem)
  {
    addEiFormItem(headerItem);
    removeContainerIfNotEmpty();
    return headerItem;
  }

  /**
   * The detail element's view goes into formHolder but is never added to eiForm, so it takes no
   * part in validation or value restoration.
   */
  public EIDetailElement addEIDetailElement(EIDetailElement detailElement)
  {
    formHolder.addView(detailElement.inflateAndFillView(getActivity().getLayoutInflater(), formHolder));
    removeContainerIfNotEmpty();
    return detailElement;
  }

  /**
   * Inflating with formHolder as parent and attachToRoot false gives the view formHolder's layout
   * params before it is added explicitly. formHolder is set in onCreateMainView, so that must have
   * run first.
   */
  public View getViewRoot(int layout)
  {
    final View inflatedView = getActivity().getLayoutInflater().inflate(layout, formHolder, false);
    formHolder.addView(inflatedView);
    return inflatedView;
  }
  // -------------------------------------------------- Boutons VPA ------------------------------------------------------------------------

  /**
   * add a set of Validate, Modify and cancel buttons to the empty views located at the end of the form
   * 
   * When this function is called, all the form validation is done locally into the fragment. When the form has been validated {@link #formWasValidated()} is called. When the
   * validation fails, {@link #formValidationFailed(ArrayList)} is called with the errors
   */
  public void addValidateModifyCancelButtons(int layoutButtonVPA, int buttonLayout, String validateTextId, String cancelTextId, String modifyTextId)
  {
    addValidateModifyCancelButtons(layoutButtonVPA, buttonLayout, R.id.button_BT, validateTextId, cancelTextId, modifyTextId);
  }

  /**
   * add a set of Validate, Modify and cancel buttons to the empty views located at the end of the form
   * 
   * When this function is called, all the form validation is done locally into the fragment. When the form has been validated {@link #formWasValidated()} is called. When the
   * validation fails, {@link #formValidationFailed(ArrayList)} is called with the errors
   */
  public void addValidateModifyCancelButtons(int layoutButtonVPA, int buttonLayout, int buttonResource, String validateTextId, String cancelTextId,
                                             String modifyTextId)
  {
    // The style fixes the order: with validate on the left the row is validate, modify, cancel;
    // otherwise it is cancel, modify, validate. A null text skips that button.
    EIStyle style = EIStyle.getInstance(getActivity());
    boolean validateOnLeft = style.isValidateButtonOnLeft();

    // inflate whole holder
    getActivity().getLayoutInflater().inflate(layoutButtonVPA, buttonHolder);
    ViewGroup buttonHolderddd = buttonHolder.findViewById(R.id.buttonholder_VG);

    // get customized button layouts or default
    Integer checkedButtonLayout = getValidateButtonLayoutId();
    Integer crossedButtonLayout = getModifyButtonLayoutId();
    Integer triangleButtonLayout = getCancelButtonLayoutId();

    Button leftButton = null;
    Button middleButton = null;
    Button rightButton = null;

    if (validateOnLeft && validateTextId != null)
    {
      LayoutInflater layoutInflater = getActivity().getLayoutInflater();
      View leftLayoutView = layoutInflater.inflate(checkedButtonLayout != null ? checkedButtonLayout : buttonLayout, 
                                                   buttonHolderddd, 
                                                   false);
      // Each button layout must contain a Button with the id buttonResource, which defaults to
      // R.id.button_BT in the shorter overload.
      leftButton = (Button) leftLayoutView.findViewById(buttonResource);
      leftButton.setText(validateTextId);
      leftButton.setTag(EIButtonType.VALIDATE);
      // The field keeps the validate button so the IME listener below can click it.
      validateButton = leftButton;

      buttonHolderddd.addView(leftLayoutView);
    }
    else if (!validateOnLeft && cancelTextId != null)
    {
      LayoutInflater layoutInflater = getActivity().getLayoutInflater();
      View leftLayoutView = layoutInflater.inflate(triangleButtonLayout != null ? triangleButtonLayout : buttonLayout, 
                                                   buttonHolderddd,
                                                   false);
      leftButton = (Button) leftLayoutView.findViewById(buttonResource);
      leftButton.setText(cancelTextId);
      leftButton.setTag(EIButtonType.CANCEL);

      buttonHolderddd.addView(leftLayoutView);
    }
    // The modify button always sits in the middle, whichever side validate is on.
    if (modifyTextId != null)
    {
      LayoutInflater layoutInflater = getActivity().getLayoutInflater();
      View middleLayoutView = layoutInflater.inflate(crossedButtonLayout != null ? crossedButtonLayout : buttonLayout, 
                                                     buttonHolderddd,
                                                     false);
      middleButton = (Button) middleLayoutView.findViewById(buttonResource);
      middleButton.setText(modifyTextId);
      middleButton.setTag(EIButtonType.MODIFY);

      buttonHolderddd.addView(middleLayoutView);
    }
    if (validateOnLeft && cancelTextId != null)
    {
      LayoutInflater layoutInflater = getActivity().getLayoutInflater();
      View rightLayoutView = layoutInflater.inflate(triangleButtonLayout != null ? triangleButtonLayout : buttonLayout, 
                                                    buttonHolderddd,
                                                    false);
      rightButton = (Button) rightLayoutView.findViewById(buttonResource);
      rightButton.setText(cancelTextId);
      rightButton.setTag(EIButtonType.CANCEL);

      buttonHolderddd.addView(rightLayoutView);
    }
    else if (!validateOnLeft && validateTextId != null)
    {
      LayoutInflater layoutInflater = getActivity().getLayoutInflater();
      View rightLayoutView = layoutInflater.inflate(checkedButtonLayout != null ? checkedButtonLayout : buttonLayout, 
                                                    buttonHolderddd, false);
      rightButton = (Button) rightLayoutView.findViewById(buttonResource);
      rightButton.setText(validateTextId);
      rightButton.setTag(EIButtonType.VALIDATE);
      validateButton = rightButton;

      buttonHolderddd.addView(rightLayoutView);
    }

    // Buttons that were skipped stay null and get no listener; each created one reaches onClick
    // and is dispatched by its tag.
    if (leftButton != null)
    {
      leftButton.setOnClickListener(this);
    }
    if (middleButton != null)
    {
      middleButton.setOnClickListener(this);
    }
    if (rightButton != null)
    {
      rightButton.setOnClickListener(this);
    }

    // The IME action is set only when a validate button exists and the last text input is
    // single-line. Pressing send then calls performClick, which runs onClick, then
    // handleClickOnButtons, then validateForm.
    if (validateButton != null && lastTextInput != null && ! lastTextInput.isMultiline())
    {
      lastTextInput.getWidget().setImeOptions(imeActionForLastInput);
      if (imeActionForLastInput == EditorInfo.IME_ACTION_SEND)
      {
        lastTextInput.getWidget().setImeActionLabel(validateButton.getText(), EditorInfo.IME_ACTION_SEND);
        lastTextInput.getWidget().setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
          {
            if (actionId == EditorInfo.IME_ACTION_SEND)
            {
              validateButton.performClick();
              return true;
            }
            return false;
          }
        });
      }
    }
  }

  /**
   * Override hooks; null means the caller's buttonLayout is used for that button.
   */
  public Integer getValidateButtonLayoutId()
  {
    return null;
  }

  public Integer getModifyButtonLayoutId()
  {
    return null;
  }

  public Integer getCancelButtonLayoutId()
  {
    return null;
  }

  /**
   * Read inside addValidateModifyCancelButtons, so it has to be called before that method to take
   * effect.
   */
  public void setImeOptionForLastInput(int imeOptions)
  {
    imeActionForLastInput = imeOptions;
  }

  /**
   * The layout must contain the form holder id; the main, header, button and empty holders are
   * optional and fall back as in onCreateMainView.
   */
  public int getFormLayout()
  {
    return R.layout.lisa_form_layout;
  }

  @Override
  public void onClick(View v)
  {
    Object tag = v.getTag();
    // Views that are not Buttons, or that have no tag, are ignored here even when this fragment is
    // their listener.
    if (v instanceof Button && tag != null)
    {
      handleClickOnButtons((Button) v, tag);
    }
  }

  private void handleClickOnButtons(Button button, Object tag)
  {
    // VALIDATE runs local validation. MODIFY and CANCEL go to buttonClicked. Tags of any other
    // type do nothing.
    if (tag instanceof EIButtonType)
    {
      switch ((EIButtonType) tag)
      {
        case VALIDATE:
        {
          validateForm();
          break;
        }
        default:
        {
          buttonClicked(button, (EIButtonType) tag);
          break;
        }
      }
    }
  }

  /**
   * When this function is called, the form has been validated locally.
   */
  public abstract void formWasValidated();

  /**
   * @param errors contain all the errors generated during locale form validation
   */
  public abstract void formValidationFailed(ArrayList<EIFormError> errors);

  /**
   * function available when you don't use local validation and want to handle the buttons yourself
   */
  public abstract void buttonClicked(Button button, EIButtonType buttonType);

  @Override
  public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
  {
    // The retained form becomes savedEiForm and a fresh one is started. The subclass is expected
    // to add the same items in the same order before onResume so that values can be copied back by
    // index.
    savedEiForm = eiForm;
    eiForm = new EIForm();

    View viewRoot = inflater.inflate(getFormLayout(), container, false);

    formHolder = viewRoot.findViewById(getFormHolderId());
    buttonHolder = viewRoot.findViewById(getButtonHolderId());

    mainFormHolder = viewRoot.findViewById(R.id.main_holder_VG);
    formHeaderHolder = viewRoot.findViewById(R.id.header_holder_VG);

    // in case a user don't use the default lisa layout form, we
    // have to find alternative views for form holder, button holder
    // and header holder
    if (mainFormHolder == null)
    {
      mainFormHolder = formHolder;
    }
    if (buttonHolder == null)
    {
      buttonHolder = formHolder;
    }
    if (formHeaderHolder == null)
    {
      formHeaderHolder = formHolder;
    }

    // The placeholder, a progress bar by default, fills the empty holder until the first add call
    // removes it.
    emptyViewHolder = viewRoot.findViewById(R.id.empty_holder_VG);
    View progressBarView = getEmptyView();
    if (emptyViewHolder != null && progressBarView != null)
    {
      // Set here because getEmptyView inflates without a parent.
      ViewGroup.LayoutParams progressBarLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      emptyViewHolder.addView(getEmptyView(), progressBarLp);
    }
    
    return viewRoot;
  }

  @IdRes
  public int getFormHolderId()
  {
    return R.id.holder_VG;
  }

  @IdRes
  public int getButtonHolderId()
  {
    return R.id.button_holder_VG;
  }

  /**
   * Called after every add; removes all placeholder children, so repeated calls are harmless.
   */
  private void removeContainerIfNotEmpty()
  {
    // we remove all views since something has been added to the form
    if (emptyViewHolder != null)
    {
      emptyViewHolder.removeAllViews();
    }
  }

  public void clearForm()
  {
    // Only formHolder is emptied; headers and buttons in separate holders stay, but they are
    // removed too when those holders fell back to formHolder.
    formHolder.removeAllViews();
    eiForm.setItems(new ArrayList<EIGenericFormItem>());
  }

  public EIAutoCompleteTextInputFormItem getAutoCompleteTextInput(int layout, String name, String hint)
  {
    return getAutoCompleteTextInput(layout, name, hint, null);
  }

  @SuppressLint("WrongViewCast")
  public EIAutoCompleteTextInputFormItem getAutoCompleteTextInput(int layout, String name, String hint, String unit)
  {
    // The title is set by getViewRootAndSetTitle; title_TV is looked up again here only to hand it
    // to the item.
    View inflatedView = getViewRootAndSetTitle(layout, name);

    AutoCompleteTextView textInput = (AutoCompleteTextView) inflatedView.findViewById(R.id.input_ET);
    TextView inputTitle = (TextView) inflatedView.findViewById(R.id.title_TV);

    // A null or empty unit leaves unit_TV as the layout defines it; a non-empty unit needs unit_TV
    // to exist and makes it visible.
    if (unit != null)
    {
      TextView unitTextView = (TextView) inflatedView.findViewById(R.id.unit_TV);
      if (!"".equals(unit))
      {
        unitTextView.setVisibility(View.VISIBLE);
        unitTextView.setText(unit);
      }
    }
    // A null hint becomes an empty string.
    textInput.setHint((hint == null) ? "" : hint);

    return new EIAutoCompleteTextInputFormItem(textInput, inputTitle, inflatedView);
  }

  public EIButtonFormItem getButton(int layout, String buttonText)
  {
    View inflatedView = getViewRoot(layout);

    Button button = (Button) inflatedView.findViewById(R.id.button_BT);
    button.setText(buttonText);

    return new EIButtonFormItem(button, inflatedView);
  }

  public EIDateChooserFormItem getDateChooser(int layout, int dialogLayout, String title, String hint, String format, Date date)
  {
    // A null date is replaced by the current time, and the picker fields default to
    // DAY_MONTH_YEAR.
    return getDateChooser(layout, dialogLayout, title, hint, format,
                          date == null ? new Date(Calendar.getInstance().getTimeInMillis()) : date,
                          EIDatePickerFields.DAY_MONTH_YEAR);
  }

  @SuppressLint("SimpleDateFormat")
  public EIDateChooserFormItem getDateChooser(int layout, int dialogLayout, String title, String hint, String format, Date date,
                                              EIDatePickerFields fields)
  {
    return getDateChooser(layout, dialogLayout, title, hint, format, date, R.id.date_title_TV, R.id.date_TV, fields);
  }

  @SuppressLint("SimpleDateFormat")
  public EIDateChooserFormItem getDateChooser(int layout, int dialogLayout, String title, String hint, String format, Date date,
                                              int titleResource, int dateResource, EIDatePickerFields fields)
  {
    View inflatedView = getViewRoot(layout);

    TextView titleView = (TextView) inflatedView.findViewById(titleResource);
    titleView.setText(title);
    // With a null title the view is hidden; setText(null) beforehand leaves it blank.
    titleView.setVisibility((title == null) ? View.GONE : View.VISIBLE);
    TextView dateView = (TextView) inflatedView.findViewById(dateResource);

    EIDateChooserFormItem dateChooser = new EIDateChooserFormItem(dateView, titleView, inflatedView);
    dateChooser.setClickable(true);
    dateChooser.getWidget().setFocusable(true);
    // The displayed pattern comes from the picker fields, not from the format argument, which goes
    // only to the dialog.
    dateChooser.setDatePatern(fields.getPattern());
    dateChooser.setDate(date);
    // Passes this fragment along with the hint, format and dialog layout so the date item can set
    // up its picker dialog.
    dateChooser.setDatePickerDialog(this, hint, format, dialogLayout, fields);
    return dateChooser;
  }

  public EIDateChooserFormItem addDateChooser(int layout, int dialogLayout, String title, String hint, String format, Date date,
                                              EIDatePickerFields fields)
  {
    return addDateChooserItem(getDateChooser(layout, dialogLayout, title, hint, format, date, fields));
  }

  public EIFormHeader getHeader(int classificationLayout, int subtitleLayout, String classificationTitle, ArrayList<String> headerHierarchy)
  {
    // Headers go into formHeaderHolder, which is formHolder itself when the layout has no separate
    // header holder.
    ViewGroup inflatedView = getHeaderViewGroupAndSetTitle(classificationLayout, classificationTitle);
    ViewGroup subtitleHolder = inflatedView.findViewById(R.id.subtitle_holder_VG);
    // Each string becomes one subtitle row, in list order; a null list adds none. The header
    // layout must contain subtitle_holder_VG.
    if (headerHierarchy != null)
    {
      for (String title : headerHierarchy)
      {
        View item = getActivity().getLayoutInflater().inflate(subtitleLayout, subtitleHolder, false);
        TextView subTitleTV = (TextView) item.findViewById(R.id.subtitle_TV);
        subTitleTV.setText(title);
        subtitleHolder.addView(item);
      }
    }
    return new EIFormHeader(inflatedView);
  }
  
  private ViewGroup getHeaderViewGroup(int classificationLayout)
  {
    // The header layout's root must be a ViewGroup for this cast.
    ViewGroup inflatedView = (ViewGroup) getActivity().getLayoutInflater().inflate(classificationLayout, formHeaderHolder, false);
    formHeaderHolder.addView(inflatedView);
    return inflatedView;
  }
  
  private ViewGroup getHeaderViewGroupAndSetTitle(int classificationLayout, String classificationTitle)
  {
    ViewGroup inflatedView = getHeaderViewGroup(classificationLayout);
    TextView title = (TextView) inflatedView.findViewById(R.id.title_TV);
    title.setText(classificationTitle == null ? "" : classificationTitle);
    return inflatedView;
  }

  public View getViewRootAndSetTitle(int layout, String title)
  {
    View inflatedView = getViewRoot(layout);
    TextView titleView = inflatedView.findViewById(R.id.title_TV);
    // Here the title view is optional, and a null title becomes an empty string.
    if (titleView != null)
    {
      titleView.setText(title == null ? "" : title);
    }
    return inflatedView;
  }
  
  public EIPasswordFormItem getPassword(int layout, String name)
  {
    View inflatedView = getViewRootAndSetTitle(layout, name);
    EditText passInput = (EditText) inflatedView.findViewById(R.id.input_ET);
    TextView passTitle = (TextView) inflatedView.findViewById(R.id.title_TV);

    return new EIPasswordFormItem(passInput, passTitle, inflatedView);
  }

  public <T> EIRadioGroupFormItem<T> getRadioGroup(int layout, String title, ArrayAdapter<T> adapter, EIRadioGroupFormItem.OnItemSelectedListener<T> listener)
  {
    View inflatedView = getViewRoot(layout);
    EIRadioGroup radioGroup = (EIRadioGroup) inflatedView.findViewById(R.id.input_RG);
    TextView inputTitle = (TextView) inflatedView.findViewById(R.id.input_TV);
    // The radio group's title view is optional: given a title it is filled, with no title it is
    // hidden.
    if ((title != null) && (inputTitle != null))
    {
      inputTitle.setText(title);
    }
    else if ((title == null) && (inputTitle != null))
    {
      inputTitle.setVisibility(View.GONE);
    }

    radioGroup.setAdapter(adapter);

    EIRadioGroupFormItem<T> radioGroupFormItem = new EIRadioGroupFormItem<>(radioGroup, inputTitle, inflatedView);

    // The listener is attached only when one is given.
    if (listener != null)
    {
      radioGroupFormItem.setOnItemSelectedListener(listener);
    }
    return radioGroupFormItem;
  }

  public EISeekBarFormItem getSeekBar(int layout, String title, int min, int max, int progress, String unit)
  {
    View inflatedView = getViewRootAndSetTitle(layout, title);
    SeekBar seekbarView = (SeekBar) inflatedView.findViewById(R.id.seekbar);
    TextView titleView = (TextView) inflatedView.findViewById(R.id.title_TV);
    TextView valueView = (TextView) inflatedView.findViewById(R.id.value_TV);
    TextView unitView = (TextView) inflatedView.findViewById(R.id.unit_TV);
    // The unit is shown only when unit_TV exists and the unit is non-empty.
    if ((unitView != null) && (!TextUtils.isEmpty(unit)))
    {
      unitView.setVisibility(View.VISIBLE);
      unitView.setText(unit);
    }
    return new EISeekBarFormItem(seekbarView, titleView, valueView, inflatedView, min, max, progress);
  }

  public  <T> EISpinnerFormItem<T> getSpinner(int layout, String spinnerTitle, BaseAdapter spinnerAdapter, EISpinnerFormItem.OnItemSelectedListener<T> listener)
  {
    return getSpinner(layout, R.id.input_SP, spinnerTitle, spinnerAdapter, listener);
  }

  public  <T> EISpinnerFormItem<T> getSpinner(int layout, @IdRes int spinnerResourceId, String spinnerTitle, BaseAdapter spinnerAdapter, EISpinnerFormItem.OnItemSelectedListener<T> listener)
  {
    View inflatedView = getViewRoot(layout);

    Spinner textInputWidget = inflatedView.findViewById(spinnerResourceId);
    TextView inputTitle = inflatedView.findViewById(R.id.input_TV);
    // Unlike the radio group, the spinner layout must contain input_TV, because both branches use
    // it.
    if (spinnerTitle != null)
    {
      inputTitle.setText(spinnerTitle);
    }
    else
    {
      inputTitle.setVisibility(View.GONE);
    }

    textInputWidget.setAdapter(spinnerAdapter);

    EISpinnerFormItem<T> spinnerFormItem = new EISpinnerFormItem<T>(textInputWidget, inputTitle, inflatedView);
    if (listener != null)
    {
      // The listener is attached only when one is given.
      spinnerFormItem.setOnItemSelectedListener(listener, false);
    }
    return spinnerFormItem;
  }

  public EITextViewFormItem getText(int layout, CharSequence text)
  {
    View inflatedView = getViewRoot(layout);

    TextView textView = (TextView) inflatedView.findViewById(R.id.textview_TV);
    textView.setText(text);
    return new EITextViewFormItem(textView, inflatedView);
  }

  public EITextViewFormItem getTextValue(int layout, String valueName, String value)
  {
    View inflatedView = getViewRootAndSetTitle(layout, valueName);

    TextView inputTitle = (TextView) inflatedView.findViewById(R.id.title_TV);
    TextView valueView = (TextView) inflatedView.findViewById(R.id.value_TV);
    // A null value shows as an empty string.
    valueView.setText(value == null ? "" : value);
    return new EITextViewFormItem(inputTitle, valueView, inflatedView);
  }

  public EITextInputFormItem getTextInput(int layout, String name, String hint)
  {
    return getTextInput(layout, name, hint, null);
  }

  public EITextInputFormItem getTextInput(int layout, String name, String hint, String unit)
  {
    View inflatedView = getViewRootAndSetTitle(layout, name);

    EditText textInput = (EditText) inflatedView.findViewById(R.id.input_ET);
    TextView inputTitle = (TextView) inflatedView.findViewById(R.id.title_TV);

    if (unit != null)
    {
      TextView unitTextView = (TextView) inflatedView.findViewById(R.id.unit_TV);
      if (!"".equals(unit))
      {
        unitTextView.setVisibility(View.VISIBLE);
        unitTextView.setText(unit);
      }
    }
    textInput.setHint((hint == null) ? "" : hint);

    return new EITextInputFormItem(textInput, inputTitle, inflatedView);
  }

  public void requestStartActivityForResult(final Intent intent,
                                            final int requestCode,
                                            EIRequestActivityForResultInterface activityForResultRequestingItem)
  {
    // Request state is stored before starting; a second request replaces both the code and the
    // item. When no activity matches, the exception is only logged and the state remains set.
    currentFormItemRequestCode = requestCode;
    this.activityForResultRequestingItem = activityForResultRequestingItem;
    
    try
    {
      startActivityForResult(intent, requestCode);
    }
    catch (ActivityNotFoundException anfo)
    {
      ExceptionsExtensionsKt.logActivityNotFoundException(anfo, intent);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // super runs first. Results are forwarded only when the code matches the latest request from a
    // form item.
    if (activityForResultRequestingItem != null && requestCode == currentFormItemRequestCode)
    {
      activityForResultRequestingItem.onActivityResult(requestCode, resultCode, data);
    }
  }

  public EIForm getEiForm()
  {
    return eiForm;
  }

  public <T extends EIGenericFormItem> T addEiFormItem(T generic)
  {
    // Items are appended in call order; that index is the key both restore paths rely on.
    eiForm.addItem(generic);
    return generic;
  }

  public void validateForm()
  {
    // isValid fills the list it is given, and only a failed check hands that list on.
    ArrayList<EIFormError> errors = new ArrayList<EIFormError>();
    if (eiForm.isValid(errors))
    {
      formWasValidated();
    }
    else
    {
      formValidationFailed(errors);
    }
  }

  public View getEmptyView()
  {
    // Inflated without a parent; onCreateMainView adds it with MATCH_PARENT params.
    return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
  }

  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // Buttons predefined in the form layout are tagged and routed like generated ones. This local
    // variable hides the field, so the field is not set here and no IME send hookup follows from
    // these buttons.
    View validateButton = view.findViewById(R.id.validate_BT_form);
    View modifyButton = view.findViewById(R.id.modify_BT_form);
    View cancelButton = view.findViewById(R.id.cancel_BT_form);

    if (validateButton != null)
    {
      validateButton.setTag(EIButtonType.VALIDATE);
      validateButton.setOnClickListener(this);
    }
    if (modifyButton != null)
    {
      modifyButton.setTag(EIButtonType.MODIFY);
      modifyButton.setOnClickListener(this);
    }
    if (cancelButton != null)
    {
      cancelButton.setTag(EIButtonType.CANCEL);
      cancelButton.setOnClickListener(this);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Values from the retained form are applied first; values from the bundle, present only with
    // fixFormLifecycle, are applied after and take precedence.
    restoreOldForm();
    if (savedInstanceState != null)
    {
      restoreFormsValueAndIds(savedInstanceState);
    }

    if (getEIActivity() != null)
    {
      // Applies the keyboard mode on every resume, based on shouldDisplayKeyboardOnCreation.
      if (shouldDisplayKeyboardOnCreation())
      {
        getEIActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
      else
      {
        getEIActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      }
    }
  }

  /**
   * indicate whether the keyboard should be shown at the creation of the fragment or it should only be on if needed to show on touch event. Override and return false if you don't want the keyboard to be shown at start.
   * 
   * @return true
   */
  public boolean shouldDisplayKeyboardOnCreation()
  {
    return true;
  }

  private void restoreOldForm()
  {
    try
    {
      if (savedEiForm != null)
      {
        // Items are matched by position and copied only when both have exactly the same class. For
        // example, saved [text, checkbox] against new [text, spinner] copies only the text value.
        int i = 0;
        for (EIGenericFormItem savedItem : savedEiForm.getItems())
        {
          // If the new form has fewer items, get(i) throws; the catch logs it and the remaining
          // saved items are skipped.
          EIGenericFormItem generic = eiForm.getItems().get(i);
          if (savedItem.getClass().equals(generic.getClass()))
          {
            generic.setValueFrom(savedItem);
            Log.v("restoring " + savedItem + " " + savedItem.getRawRestoreValue()); //$NON-NLS-1$ //$NON-NLS-2$
          }
          i++;
        }
      }
    }
    catch (Exception e)
    {
      Log.e(e);
    }
    finally
    {
      // Cleared in every case, so the retained values are applied at most once per view creation.
      savedEiForm = null;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Items store their current values first, so the raw values read below are up to date.
    saveEiFormValues();

    // we have to replace some ids after saving instance state or else we
    // have to override the default implementation of SaveInstanceState
    // (taking account of id changes) and that is not to desired when
    // using components from external librairy
    final HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
    // With the fix enabled, each widget gets a fresh generated id and the map records new id to
    // old id. For a widget with old id A and new id N, the map holds N to A, and the framework
    // saves that widget's state under N.
    if (fixFormLifecycle())
    {
      for (EIGenericFormItem generic : getEiForm().getItems())
      {
        if (generic instanceof EIWidgetInterface)
        {
          View widget = ((EIWidgetInterface) generic).getWidget();
          final int oldId = widget.getId();
          final int newId = ViewUtils.generateViewId();
          widget.setId(newId);
          idMap.put(newId, oldId);
        }
      }
    }

    // super must run after the renaming so that the default view state is written under the
    // temporary ids.
    super.onSaveInstanceState(outState);
    if (fixFormLifecycle())
    {
      try
      {
        // we save the values of all items, we need it
        // because the default onSaveInstanceState doesn't
        // save the value of all implementers of EIGenericFormItem
        int i = 0;
        // Each item's raw value goes under the prefix plus its index, for example the prefix plus
        // "2" for the third item. A failure stops the loop, and items after it are not saved.
        for (; i < getEiForm().getItems().size(); i++)
        {
          EIGenericFormItem item = getEiForm().getItems().get(i);
          outState.putSerializable(FORM_RESTORATION_WIDGET_VALUES + String.valueOf(i), item.getRawRestoreValue());
        }
      }
      catch (Exception e)
      {
        Log.e(e);
      }

      // We save the id map since we changed them in order
      // to respect the contract of onViewStateRestored
      outState.putSerializable(FORM_RESTORATION_ID_MAP, idMap);
      // The widgets keep their temporary ids until restoreFormsValueAndIds maps them back. Storing
      // outState here lets onResume run that restore even without a new view.
      savedInstanceState = outState;
    }
  }

  private void saveEiFormValues()
  {
    // make some item save its values, this is a special case since
    // date input are using date picker dialog that don't save
    // their value even if we save instance state
    for (EIGenericFormItem formItem : eiForm.getItems())
    {
      // Each item copies its widget's current value into its own restore value.
      formItem.saveValue();
      Log.v("saving " + formItem + " " + formItem.getRawRestoreValue()); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * Hook, false by default. While false, the id swap and the bundle save and restore of item
   * values are all skipped.
   */
  public boolean fixFormLifecycle()
  {
    return false;
  }

  /**
   * restore ids of the item that we modified before they have been saved
   */
  @Override
  public void onViewStateRestored(Bundle inState)
  {
    super.onViewStateRestored(inState);
    // Runs after the framework has restored view state under the temporary ids, then reapplies
    // item values and puts the old ids back.
    restoreFormsValueAndIds(inState);
  }

  @SuppressWarnings("unchecked")
  private void restoreFormsValueAndIds(Bundle inState)
  {
    // Skipped unless the fix is enabled and there is a bundle and a form with items.
    if (fixFormLifecycle() && inState != null && getEiForm() != null && getEiForm().getItems() != null)
    {
      // restore values of the form item
      for (int i = 0; i < getEiForm().getItems().size(); i++)
      {
        // A missing key yields null and leaves that item untouched; items are matched by index, as
        // in restoreOldForm.
        Serializable serializable = inState.getSerializable(FORM_RESTORATION_WIDGET_VALUES + String.valueOf(i));
        if (serializable != null)
        {
          @SuppressWarnings("rawtypes")
          EITextInputFormItem genericFormItem = new EITextInputFormItem(null, null, null);
          genericFormItem.setRawRestoreValue(serializable);
          getEiForm().getItems().get(i).setValueFrom(genericFormItem);
        }
      }

      // change ids if necessary
      HashMap<Integer, Integer> idMap = (HashMap<Integer, Integer>) inState.getSerializable(FORM_RESTORATION_ID_MAP);

      for (EIGenericFormItem generic : getEiForm().getItems())
      {
        if (generic instanceof EIWidgetInterface)
        {
          View widget = ((EIWidgetInterface) generic).getWidget();
          // The lookup uses the widget's current, temporary id; widgets whose id is not in the map
          // keep it.
          Integer restoredId = idMap.get(widget.getId());
          if (restoredId != null)
          {
            widget.setId(restoredId);
          }
        }
      }
      // do not restore in a case of restart activity
      savedInstanceState = null;
    }
  }

}
