package com.ei.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EIValidateLaterDialogListener;

/**
 * Message dialog with a validate button, an optional cancel button and an optional later button.
 * Every click calls the listener first and then dismisses.
 */
public class EIValidateDialog extends EIDialog implements View.OnClickListener {

    /**
     * Reference to the message textView
     */
    private TextView messageTextView;
    /**
     * Reference to the validate button.
     */
    private Button validateButton = null;
    /**
     * Reference to the cancel button.
     */
    private Button cancelButton = null;
    /**
     * Reference to the later button.
     */
    private Button laterButton = null;
    /**
     * The later text
     */
    private String laterText = null;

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
     * Factory method to create a new instance of {@link EIValidateDialog}.
     *
     * @param title          the title of the dialog
     * @param message        the message of the dialog
     * @param okText         the text for validate button
     * @param cancelText     the text for the cancel button
     * @param layoutId       the layout id of the dialog
     * @param dialogListener the {@link EIValidateDialogListener} listener
     * @return new instance of an {@link EIValidateDialog} with all the needed parameters.
     */
    public static EIValidateDialog newInstance(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, int layoutId, EIValidateDialogListener dialogListener) {
        EIValidateDialog eiValidateDialog = new EIValidateDialog();
        eiValidateDialog.setTitle(title);
        eiValidateDialog.setMessage(message);
        eiValidateDialog.setValidateText(okText);
        eiValidateDialog.setCancelText(cancelText);
        eiValidateDialog.setLayoutId(layoutId);
        eiValidateDialog.setDialogListener(dialogListener);
        return eiValidateDialog;
    }

    /**
     * Getter of the {@link #cancelButton}
     *
     * @return the {@link #cancelButton}
     */
    public synchronized Button getCancelButton() {
        return cancelButton;
    }

    /**
     * Getter of the {@link #validateButton}
     *
     * @return the {@link #validateButton}
     */
    public synchronized Button getValidateButton() {
        return validateButton;
    }


    @Override
    public void onClick(View v) {
        EIValidateDialogListener validateDialogListener = getValidateDialogListener();
        if (validateDialogListener != null) {
            // Checked in order: validate, then cancel, then later. The later press only reaches a
            // listener that implements EIValidateLaterDialogListener.
            if (v.equals(validateButton)) {
                validateDialogListener.okWasPressed(this);
            } else if (v.equals(cancelButton)) {
                validateDialogListener.cancelWasPressed(this);
            } else if (validateDialogListener instanceof EIValidateLaterDialogListener) {
                ((EIValidateLaterDialogListener) validateDialogListener).laterWasPressed(this);
            }
        }

        // Dismiss the dialog
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutId, container);

        // A non-null but empty title is still shown, unlike the message, which must be non-empty.
        if (title != null) {
            TextView titleTextView = rootView.findViewById(R.id.title);
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        // When the message is empty, messageTextView is not set here, so getMessageTextView() may
        // return null.
        if (!TextUtils.isEmpty(message)) {
            messageTextView = rootView.findViewById(R.id.message);
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }

        validateButton = rootView.findViewById(R.id.validate);
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton = rootView.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(this);
        } else if (cancelButton != null) {
            cancelButton = rootView.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.GONE);
        }

        // laterText must be set before the view is created, because it is read only here.
        if (!TextUtils.isEmpty(laterText)) {
            laterButton = rootView.findViewById(R.id.later);
            laterButton.setVisibility(View.VISIBLE);
            laterButton.setText(laterText);
            laterButton.setOnClickListener(this);
        } else if (laterButton != null) {
            laterButton = rootView.findViewById(R.id.later);
            laterButton.setVisibility(View.GONE);
        }

        addDummyView((ViewGroup) rootView.findViewById(R.id.dialog_root));
        return rootView;
    }

    public String getLaterText() {
        return laterText;
    }


    /**
     * Not set by newInstance; call this before the dialog is shown to get a later button.
     */
    public void setLaterText(String laterText) {
        this.laterText = laterText;
    }


    public TextView getMessageTextView() {
        return messageTextView;
    }
}
