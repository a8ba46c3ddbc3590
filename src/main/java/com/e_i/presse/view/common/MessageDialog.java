/*
 * Message dialog built on DialogFragmentBase: the base supplies the title, button and listener
 * fields, and this class adds a body text and one confirmation callback. Callers use the
 * newInstance overloads, which all funnel into the six-argument form that fills those fields
 * directly. createView then puts the text into the layout, and a positive click calls the
 * listener.
 */
package com.e_i.presse.view.common;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.DialogFragmentBase;

public class MessageDialog extends DialogFragmentBase<MessageDialog.Listener> {
    public interface Listener extends DialogFragmentBaseListener {
        void userHasValidatedMessageDialog();
    }

    protected String text;

    public MessageDialog() {
    }

    @Override
    public View createView() {
        View messageDialogView = super.createView();

        // The text is set only when non-empty, leaving the layout's own text otherwise; a null
        // view from the base skips the lookup.
        if (messageDialogView != null && !StringUtils.isEmpty(this.text)) {
            TextView textView = messageDialogView.findViewById(R.id.message_dialog_textview);
            textView.setText(this.text);
        }

        return messageDialogView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_message_layout;
    }

    @Override
    public boolean handlePositiveButtonClick() {
        if (this.listener != null) {
            this.listener.userHasValidatedMessageDialog();
        }

        // Returns true whether or not a listener is set.
        return true;
    }

    public static MessageDialog newInstance(@StringRes int titleId, String text, @StringRes int positiveButtonTextId, Listener listener) {
        return newInstance(titleId, text, positiveButtonTextId, listener, true);
    }

    /**
     * Passes 0 as the negative button text id; the overloads without a cancelable flag default it
     * to true.
     */
    public static MessageDialog newInstance(@StringRes int titleId, String text, @StringRes int positiveButtonTextId, Listener listener, boolean cancelable) {
        return newInstance(titleId, text, positiveButtonTextId, 0, listener, cancelable);
    }

    public static MessageDialog newInstance(@StringRes int titleId, String text, @StringRes int positiveButtonTextId, @StringRes int negativeButtonTextId, Listener listener) {
        return newInstance(titleId, text, positiveButtonTextId, negativeButtonTextId, listener, true);
    }

    public static MessageDialog newInstance(@StringRes int titleId,
                                            String text,
                                            @StringRes int positiveButtonTextId,
                                            @StringRes int negativeButtonTextId,
                                            Listener listener,
                                            boolean cancelable) {
        // The values go into fields on the fresh instance rather than into fragment arguments.
        MessageDialog messageDialog = new MessageDialog();

        messageDialog.setCancelable(cancelable);
        messageDialog.titleId = titleId;
        messageDialog.positiveButtonTextId = positiveButtonTextId;
        messageDialog.negativeButtonTextId = negativeButtonTextId;
        messageDialog.listener = listener;
        messageDialog.text = text;

        return messageDialog;
    }


}
