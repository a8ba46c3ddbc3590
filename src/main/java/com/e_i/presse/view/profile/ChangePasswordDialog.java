/*
 * Collects the current password and a new password typed twice, checks them when the positive
 * button is pressed, and passes the pair to a listener. newInstance sets the title, button labels
 * and listener on fields inherited from DialogFragmentBase. createView binds the input fields from
 * the layout named by getLayoutId. handlePositiveButtonClick reads those fields, so it expects
 * createView to have bound them. Failed checks show an error on the matching input layout and
 * return false; only a passing check returns true.
 */
package com.e_i.presse.view.profile;

import android.view.View;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.DialogFragmentBase;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordDialog extends DialogFragmentBase<ChangePasswordDialog.ChangePasswordDialogListener> {

    private TextInputEditText oldPasswordEditText;
    private TextInputEditText newPasswordEditText;
    private TextInputEditText newPasswordValidationEditText;

    private TextInputLayout newPasswordValidationLayout;
    private TextInputLayout oldPasswordLayout;

    /**
     * Creates and prepares the dialog instance in order to be displayed.
     * @return A new instance of this dialog.
     */
    public static ChangePasswordDialog newInstance(ChangePasswordDialog.ChangePasswordDialogListener dialogListener) {

        ChangePasswordDialog dialog = new ChangePasswordDialog();

        // Title and button texts are string resource ids, stored on inherited fields for the base
        // dialog to use.
        dialog.setCancelable(true);
        dialog.titleId = R.string.common_action_modify;
        dialog.positiveButtonTextId = R.string.common_action_ok;
        dialog.negativeButtonTextId = R.string.common_action_cancel;
        dialog.listener = dialogListener;

        return dialog;
    }

    @Override
    public View createView() {
        View myView = super.createView();

        // The fields are bound only when the base produced a view, and handlePositiveButtonClick
        // relies on that binding.
        if(myView != null) {
            oldPasswordLayout = myView.findViewById(R.id.old_password_inputlayout);
            oldPasswordEditText = myView.findViewById(R.id.old_password_edittext);
            newPasswordEditText = myView.findViewById(R.id.new_password_edittext);
            newPasswordValidationLayout = myView.findViewById(R.id.new_password_check_inputlayout);
            newPasswordValidationEditText = myView.findViewById(R.id.new_password_check_edittext);
        }

        return myView;
    }

    @Override
    public boolean handlePositiveButtonClick() {

        // The current password is checked first; if it is empty, only its error is shown and the
        // new-password fields are not read.
        String oldPassword = oldPasswordEditText.getText().toString();

        if(!StringUtils.isEmpty(oldPassword)) {

            // Clears any error left from an earlier failed attempt.
            oldPasswordLayout.setErrorEnabled(false);

            String newPassword = newPasswordEditText.getText().toString();
            String checkNewPassword = newPasswordValidationEditText.getText().toString();

            // The comparison is exact and case-sensitive: "abc"/"abc" passes, while "abc"/"Abc",
            // or either field empty, puts a single error on the confirmation layout.
            if (!StringUtils.isEmpty(newPassword)
                    && !StringUtils.isEmpty(checkNewPassword)
                    && newPassword.equals(checkNewPassword)) {
                newPasswordValidationLayout.setErrorEnabled(false);
                // With no listener the input is still accepted and true is returned.
                if (listener != null) {
                    listener.userHasValidatedPasswordChange(oldPassword, newPassword);
                }
                return true;
            } else {
                newPasswordValidationLayout.setError(getString(R.string.account_error_invalidpwds));
                newPasswordValidationLayout.setErrorEnabled(true);
            }
        } else {

            oldPasswordLayout.setError(getResources().getString(R.string.account_error_previouspassword));
            oldPasswordLayout.setErrorEnabled(true);

        }
        // Every failed check ends here, after its error has been shown.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Ensure we show keyboard on launch
        if(getDialog().getWindow() != null) {
            // The keyboard is requested in onStart, once the dialog window exists; a null window
            // skips it.
            ViewUtils.INSTANCE.showKeyboardForDialog(getDialog().getWindow());
        }
    }

    /**
     * Gets the id of the layout to inflate.
     * @return ID of the dialog view.
     */
    @Override
    public int getLayoutId() {
        return R.layout.dialog_change_password_layout;
    }

    /**
     * Extends the core base listener, so one object receives both the base dialog callbacks and
     * the validated passwords.
     */
    public interface ChangePasswordDialogListener extends com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener {

        /**
         * Handler when user clicks OK button and all edittext are valid.
         * It gives the old password and the new one requested by the user.
         * @param oldPassword The previous user password.
         * @param newPassword The new wanted password.
         */
        void userHasValidatedPasswordChange(String oldPassword, String newPassword);
    }
}
