/*
 * Base dialog fragment that tints the negative, neutral and positive buttons of an AlertDialog
 * with the app's main colour. The tinting runs in onStart after super.onStart(), which shows the
 * dialog, so that its buttons exist by then.
 */
package com.e_i.presse.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.e_i.presse.R;

public abstract class DialogFragmentBase<T extends com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener> extends com.e_i.presse.core.view.DialogFragmentBase<T> {
  private void changeButtonColor(AlertDialog alertDialog) {
    if (alertDialog != null) {
      int[] buttonsIds = new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
      @ColorInt final int mainColor = ContextCompat.getColor(alertDialog.getContext(), R.color.main);
      for (int buttonId : buttonsIds) {
        Button button = alertDialog.getButton(buttonId);
        // Buttons the dialog does not have come back null and are skipped.
        if (button != null) {
          button.setTextColor(mainColor);
        }
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    Dialog dialog = getDialog();
    // Only the framework android.app.AlertDialog matches this check; dialogs of other types keep
    // their default button colours.
    if (dialog instanceof AlertDialog) {
      changeButtonColor((AlertDialog) getDialog());
    }
  }
}
