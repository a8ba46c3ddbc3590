/*
 * Progress dialog that shows its title in the layout's loading_message view and cannot be closed
 * by touching outside it. It also holds a WebService reference that callers can set and read along
 * with the dialog.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;
import com.ei.webservice.WebService;

public class EILoadingDialog extends EIDialog {

    private WebService loadingWebservice;

    public static EILoadingDialog newInstance(final CharSequence title, final int layoutId) {
        final EILoadingDialog dialog = new EILoadingDialog();

        dialog.setTitle(title);
        dialog.setLayoutId(layoutId);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        final ViewGroup dialogView = (ViewGroup) inflater.inflate(layoutId, container);

        // The title goes into loading_message rather than a title view. A null title leaves the
        // layout's text.
        if (title != null) {
            final TextView t = dialogView.findViewById(R.id.loading_message);
            t.setText(title);
        }

        addDummyView(dialogView.findViewById(R.id.dialog_root));

        return dialogView;
    }

    public WebService getLoadingWebservice() {
        return loadingWebservice;
    }

    /**
     * Overrides the EIDialog default of true, which onCreateDialog reads, so touches outside do
     * not dismiss this dialog.
     */
    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    public void setLoadingWebservice(final WebService loadingWebservice) {
        this.loadingWebservice = loadingWebservice;
    }
}
