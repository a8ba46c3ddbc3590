/*
 * Dialog that asks for an email to reset a forgotten password. newInstance makes it cancelable
 * with OK and Cancel labels and stores the listener, and createView binds the input fields and
 * sets the explanatory text. On a positive click, an empty email shows an error on the input
 * layout and returns false. Any other email clears the error, is passed to
 * userHasValidateLostEmail and returns true.
 */
package com.e_i.presse.view.connection;

import android.view.View;
import android.widget.TextView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.DialogFragmentBase;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class LostPasswordDialog extends DialogFragmentBase<LostPasswordDialog.LostPasswordDialogListener> {

    private TextInputEditText emailEditText;
    private TextInputLayout textEmailLayout;
    private TextView textViewIndicator;

    @Override
    public View createView() {
        final View view = super.createView();
        if (view != null) {
            emailEditText = view.findViewById(R.id.email_edittext);
            textEmailLayout = view.findViewById(R.id.reset_email_inputlayout);
            textViewIndicator = view.findViewById(R.id.textview_lost_pasword);
            // The text is set only when the layout contains this view; the other two lookups are
            // used without a null check.
            if (textViewIndicator != null)
                textViewIndicator.setText(getResources().getString(R.string.ident_message_lostpassword));
        }
        return view;
    }

    public static LostPasswordDialog newInstance(LostPasswordDialogListener listener) {
        final LostPasswordDialog dialog = new LostPasswordDialog();
        dialog.setCancelable(true);
        dialog.positiveButtonTextId = R.string.common_action_ok;
        dialog.negativeButtonTextId = R.string.common_action_cancel;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public boolean handlePositiveButtonClick() {
        // emailEditText is bound in createView, so this handler relies on the view having been
        // created first.
        final String email = emailEditText.getText().toString();
        if(StringUtils.isEmpty(email)) {
            textEmailLayout.setError(getResources().getString(R.string.account_error_no_email));
            textEmailLayout.setErrorEnabled(true);
            return false;
        }

        // Clears an error shown by an earlier empty submission before the email is reported.
        textEmailLayout.setErrorEnabled(false);

        // A dialog without a listener still returns true, and the email is simply not reported.
        if(listener != null) {
            listener.userHasValidateLostEmail(email);
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_lost_password_layout;
    }

    public interface LostPasswordDialogListener extends com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener {
        void userHasValidateLostEmail(String email);
    }
}
