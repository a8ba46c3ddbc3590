/*
 * Single-button dialog that shows an optional title and message and closes when the button is
 * pressed. newInstance sets no listener, so the only callbacks are those EIDialog.onDismiss makes
 * to a listener set afterwards.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;

public class EIInfoDialog extends EIDialog implements View.OnClickListener {

	public static EIInfoDialog newInstance(final CharSequence title, final CharSequence message, final CharSequence validateText, final int layoutId) {
        final EIInfoDialog dialog = new EIInfoDialog();

        dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setValidateText(validateText);
		dialog.setLayoutId(layoutId);

        return dialog;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Restore first so that, after re-creation, layoutId and texts come from the bundle.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}
		final ViewGroup dialogView = (ViewGroup) inflater.inflate(layoutId, container);

        // A null title or message leaves the layout's own text in place. Unlike the other dialogs,
        // the message view is not hidden.
        if (title != null) {
            ((TextView) dialogView.findViewById(R.id.title)).setText(title);
        }

        if (message != null) {
            ((TextView) dialogView.findViewById(R.id.message)).setText(message);
        }

        final Button validateBtn = dialogView.findViewById(R.id.validate);
        validateBtn.setText(validateText);
        validateBtn.setOnClickListener(this);

        addDummyView(dialogView.findViewById(R.id.dialog_root));

        return dialogView;
    }

	@Override
	public void onClick(final View v) {
		// Any click dismisses; there is no separate validate callback.
		dismiss();
	}
}
