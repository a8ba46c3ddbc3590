/*
 * Dialog that asks for a search phrase and hands it to a listener. createView tints the input's
 * compound drawables, focuses the input and wires the keyboard's Done action plus the cancel and
 * validate buttons. onCreateDialog asks the window to show the soft keyboard. Done and validate
 * both go through handlePositiveButtonClick, which submits and dismisses only when the text is not
 * empty.
 */
package com.e_i.presse.view.search;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.e_i.presse.R;
import com.e_i.presse.core.extensions.DrawableExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.DialogFragmentBase;

public class SearchDialog extends DialogFragmentBase<SearchDialog.SearchDialogListener> {
    private EditText searchEdit;

    public static SearchDialog newInstance(SearchDialogListener listener) {
        SearchDialog fragment = new SearchDialog();
        // Being cancelable lets a back press close the dialog without going through the negative
        // handler.
        fragment.setCancelable(true);
        // The listener is set directly on the field inherited from DialogFragmentBase, not passed
        // through arguments.
        fragment.listener = listener;

        return fragment;
    }

    @NonNull
    @Override
    public View createView() {
        View view = super.createView();

        searchEdit = view.findViewById(R.id.search_input);
        Drawable[] drawables = searchEdit.getCompoundDrawables();
        // getCompoundDrawables always returns four slots (left, top, right, bottom), and any unset
        // slot is null and skipped.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Tinting needs a Context, so with no attached context the drawables keep their
                // own colours.
                if (getContext() != null) {
                    DrawableExtensionKt._tint(drawable, getContext(), R.color.text_medium);
                }
            }
        }

        // Only the keyboard's Done action is handled; any other action id returns false so the
        // editor's default handling runs.
        searchEdit.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                // Done is consumed only when a non-empty phrase was submitted. With empty text it
                // returns false and the dialog stays open.
                if (handlePositiveButtonClick()) {
                    dismiss();
                    handled = true;
                }
            }

            return handled;
        });

        // Focus on the field pairs with SOFT_INPUT_STATE_VISIBLE in onCreateDialog so the keyboard
        // opens on the input.
        searchEdit.requestFocus();

        TextView cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener((View v) -> handleNegativeButtonClick());

        TextView validateButton = view.findViewById(R.id.validate_button);
        // The boolean result is ignored here, so tapping validate with empty text simply leaves
        // the dialog open.
        validateButton.setOnClickListener((View v) -> handlePositiveButtonClick());

        return view;
    }

    @Override
    public void handleNegativeButtonClick() {
        super.handleNegativeButtonClick();

        dismiss();
    }

    @Override
    public boolean handlePositiveButtonClick() {
        // Stays false unless text was read and found non-empty; if searchEdit is not yet set,
        // research stays null.
        boolean researchSubmitted = false;

        String research = null;
        if (searchEdit != null) {
            Editable editable = searchEdit.getText();
            research = editable.toString();
        }

        if (!StringUtils.isEmpty(research)) {
            if (listener != null) {
                ((SearchDialogListener) listener).userHasValidateResearch(research);
            }
            dismiss();
            researchSubmitted = true;
        }

        return researchSubmitted;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the soft keyboard when it gains focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_search_layout;
    }

    /**
     * Extending the core base listener means implementers also supply userHasDismissedDialog, as
     * SearchFragment does with an empty body.
     */
    public interface SearchDialogListener extends com.e_i.presse.core.view.DialogFragmentBase.DialogFragmentBaseListener {
        void userHasValidateResearch(String research);
    }
}
