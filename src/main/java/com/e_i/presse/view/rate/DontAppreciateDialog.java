/*
 * Lets the user pick one or more reasons for disliking the app and send them. Five option text
 * views act as toggles: each tap flips its selected state, and the send button is enabled only
 * while at least one option is selected. createView finds the options after the base view is built
 * and starts with send disabled. The send click hands this dialog to the Listener, which can read
 * the choices through the is...Selected getters.
 */
package com.e_i.presse.view.rate;

import android.view.View;

import androidx.annotation.NonNull;

import com.e_i.presse.R;
import com.e_i.presse.core.view.CustomDialogFragmentBase;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.view.common.CustomTextView;

public class DontAppreciateDialog extends CustomDialogFragmentBase<DontAppreciateDialog.Listener>
    implements View.OnClickListener
{
    /**
     * The option views' selected state is the only record of the user's choices, so the getters
     * below read it straight from the views.
     */
    private CustomTextView adTextView;
    private CustomTextView technicalTextView;
    private CustomTextView designTextView;
    private CustomTextView contentTextView;
    private CustomTextView miscellaneousTextView;
    /**
     * Assigned in getPositiveTextViewIdAndListener, not in createView.
     */
    private CustomTextView sendButton;

    @Override
    public View createView()
    {
        View view = super.createView();
        if (view != null) {
            adTextView = view.findViewById(R.id.ad_option_textview);
            technicalTextView = view.findViewById(R.id.technical_option_textview);
            designTextView = view.findViewById(R.id.design_option_textview);
            contentTextView = view.findViewById(R.id.content_option_textview);
            miscellaneousTextView = view.findViewById(R.id.miscellaneous_option_textview);
            adTextView.setOnClickListener(this);
            technicalTextView.setOnClickListener(this);
            designTextView.setOnClickListener(this);
            contentTextView.setOnClickListener(this);
            miscellaneousTextView.setOnClickListener(this);

            // Relies on sendButton having been assigned by getPositiveTextViewIdAndListener before
            // this line. Starting disabled means nothing can be sent until an option is chosen.
            sendButton.setEnabled(false);
        }
        return view;
    }

    public static DontAppreciateDialog newInstance(Listener listener){
        DontAppreciateDialog dialog = new DontAppreciateDialog();
        dialog.setCancelable(true);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void getInitialTextViewId(@NonNull View view)
    {
        // nothing here
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.dialog_dont_apprecite_app_layout;
    }

    @Override
    public void getNegativeTextViewIdAndListener(@NonNull View view)
    {
        CustomTextView textView = view.findViewById(R.id.cancel_button);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    @Override
    public void getPositiveTextViewIdAndListener(View view)
    {
        sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null) {
                    // The dialog itself is passed so the listener can query the selected options;
                    // dismiss() runs only after the callback returns, while the option views still
                    // hold their state.
                    listener.userHasClickedOnSendButton(DontAppreciateDialog.this);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v != null && v instanceof CustomTextView) {
            // For example, tapping the ad option once selects it and enables send; tapping it
            // again deselects it and, with no other option selected, disables send.
            v.setSelected(!v.isSelected());

            sendButton.setEnabled(isAdOptionSelected() || isTechnicalOptionSelected() || isDesignOptionSelected() || isContentOptionSelected() || isMiscellaneousOptionSelected());
        }
    }

    public boolean isAdOptionSelected()
    {
        return adTextView.isSelected();
    }

    public boolean isContentOptionSelected()
    {
        return contentTextView.isSelected();
    }

    public boolean isDesignOptionSelected()
    {
        return designTextView.isSelected();
    }

    public boolean isMiscellaneousOptionSelected()
    {
        return miscellaneousTextView.isSelected();
    }

    public boolean isTechnicalOptionSelected()
    {
        return technicalTextView.isSelected();
    }

    public interface Listener extends DialogFragmentBase.DialogFragmentBaseListener
    {
        void userHasClickedOnSendButton(DialogFragmentBase dialogFragment);
    }
}
