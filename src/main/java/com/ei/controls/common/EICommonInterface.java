/*
 * Declares the dialog and web-service operations an implementing component must offer. It extends
 * WebServiceDownloadListener, so the same object also receives download callbacks. Dialog methods
 * come in default forms that take only content and full forms that add an int type, a title and
 * button labels. Most show methods return the dialog type they display; the go-home, kill-me and
 * wait methods return nothing.
 */
package com.ei.controls.common;

import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.EiBottomSheetDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EiBottomSheetDialogListener;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceDownloadListener;

import java.util.ArrayList;

public interface EICommonInterface extends WebServiceDownloadListener {

    //BottomSheetDialog
    EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog, EiBottomSheetDialogListener listener);
    /**
     * Same as the overload above, but without a listener.
     */
    EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog);

    //Dialogs
    EIInfoDialog showDefaultInfoDialog(CharSequence text);

    EIInfoDialog showDefaultErrorDialog(CharSequence message);

    void showDefaultInfoDialogAndGoHome(CharSequence text);

    void showDefaultInfoDialogAndKillMe(CharSequence text);

    EIListDialog showDefaultListDialog(CharSequence title, CharSequence subTitle, ArrayList<RecyclerItem> items, EIListDialogListener listener);

    EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, CharSequence title, CharSequence subTitle, int requestCode, EIValidateDialogListener listener);
    /**
     * Fuller overload that adds a dialog tag and an EIDatePickerFields value to the short form's
     * arguments.
     */
    EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, String datePickerDialogTag, CharSequence title, CharSequence subTitle, int requestCode, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields);

    EIValidateDialog showDefaultValidateDialog(CharSequence subTitle, EIValidateDialogListener listener);

    EIInfoDialog showInfoDialog(int type, CharSequence title, CharSequence text, CharSequence buttonLabel);

    void showInfoDialogAndKillMe(int type, CharSequence title, CharSequence text, CharSequence buttonLabel);

    void waitForErrorDialogDismissed();

    EIListDialog showListDialog(int type, CharSequence title, CharSequence text, ArrayList<RecyclerItem> items, EIListDialogListener listener);

    EIValidateDialog showValidateDialog(int type, CharSequence title, CharSequence text, CharSequence labelPositiveButton, CharSequence labelNegativeButton, EIValidateDialogListener listener);

    EILoadingDialog showLoadingDialog(int type, final CharSequence loadingText);

    /**
     * Takes an already built EIDialog rather than building one from text arguments.
     */
    EIDialog showCustomDialog(EIDialog dialog);

    EILoadingDialog showDefaultLoadingDialog(CharSequence loadingText);

    //Webservices
    ArrayList<WebService> getWebServices();

    /**
     * Two overloads; the int form carries a requestCode, the same pair that handleMainWSFlags
     * receives.
     */
    void callMainWebService(WebService wsRequest);

    void callMainWebService(WebService wsRequest, int requestCode);

    /**
     * Unlike callMainWebService, this takes no requestCode.
     */
    void callWebService(WebService wsRequest);

    void hideMainAndLoadingDialogs();

    /**
     * Has the same no-argument signature as hideMainAndLoadingDialogs above.
     */
    void forceHideMainAndLoadingDialogs();

    /**
     * Returns the EIActivity tied to this implementation.
     */
    EIActivity getEIActivity();

    void handleMainWSFlags(WebService mainRequest, int requestCode);

    WebService getMainWebService();
}
