package com.ei.dialogs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

/**
 * A class to be able to get notified when the dialog view is attached to a window.
 * The view is never visible thanks to {@link #setVisibility(int)}
 * Set it to {@link View#VISIBLE} if you want otherwise.
 */
@SuppressLint("ViewConstructor")
public class EIDummyAttachDialogView extends View {
    /**
     * Listener notified of the dialog view events
     */
    private final EIDialogViewListener listener;

    /**
     * Constructor.
     * To attach it to the window.
     *
     * @param context              the context
     * @param eiDialogViewListener the listener to get for events of the view
     */
    public EIDummyAttachDialogView(Context context, EIDialogViewListener eiDialogViewListener) {
        super(context);
        // The listener is called on attach without a null check, so it must not be null.
        this.listener = eiDialogViewListener;
        // never visible
        setVisibility(GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called after super, so the view is already attached when the listener runs.
        listener.onDialogAttachedToWindow();
    }

    /**
     * Listener to handle events about the view of the dialog
     */
    public interface EIDialogViewListener {
        /**
         * The dialog view has been attached to the window.
         */
        void onDialogAttachedToWindow();
    }


}
