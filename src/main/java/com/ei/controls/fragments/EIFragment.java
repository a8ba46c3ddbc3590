package com.ei.controls.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.common.EIFragmentAnimator;
import com.ei.controls.fragments.common.EIFragmentCommonImpl;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.EiBottomSheetDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EiBottomSheetDialogListener;
import com.ei.menu.item.EISubmenuItem;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.utils.ThreadUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment twin of {@link EIActivity}: the dialogs and web services are handled by an {@link EICommonImpl},
 * the action bar contribution and filters by an {@link EIFragmentCommonImpl}. Subclasses give their content
 * in {@link #onCreateMainView(LayoutInflater, ViewGroup)}; the view of {@link #getErrorReloadLayoutId()} is
 * shown over it when the main web service fails.
 */
public abstract class EIFragment extends Fragment implements EICommonInterface, EIFragmentCommonInterface {

    private final EICommonImpl commonImpl;
    private final EIFragmentCommonImpl fragmentCommonImpl;

    private FrameLayout rootView;
    private View errorReloadView;

    /** duration for which this fragment must stay visible while the next one animates in */
    private long outAnimationDuration = 0;

    public EIFragment() {
        commonImpl = new EICommonImpl(this);
        fragmentCommonImpl = new EIFragmentCommonImpl(this);
    }

    // ==========================================================================
    // Lifecycle
    // ==========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("onCreate: " + getClass().getSimpleName());
        setHasOptionsMenu(willContributeToActionBar());
        restoreInstanceState(savedInstanceState);
    }

    /**
     * Restores the state saved by {@link #onSaveInstanceState(Bundle)}: the @Save fields and the caches.
     *
     * @param savedInstanceState the fragment instance state, can be null
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        commonImpl.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        View mainView = onCreateMainView(inflater, rootView);
        if (mainView != null) {
            rootView.addView(mainView);
        }
        errorReloadView = null;
        return rootView;
    }

    /**
     * @return the content view of this fragment
     */
    public abstract View onCreateMainView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreatedWithCache(view, savedInstanceState);
    }

    /**
     * Called once the view of this fragment is created, the content view being in place; override to fill it.
     */
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
    }

    /**
     * @return the layout shown over the content when the main web service failed, 0 for none
     */
    public int getErrorReloadLayoutId() {
        return 0;
    }

    /**
     * Shows the error reload view over the content; a click on it hides it and calls the main web service again.
     */
    public void showErrorReloadView() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView == null || getErrorReloadLayoutId() == 0 || getActivity() == null) {
                    return;
                }
                if (errorReloadView == null) {
                    errorReloadView = LayoutInflater.from(rootView.getContext()).inflate(getErrorReloadLayoutId(), rootView, false);
                    errorReloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideErrorReloadView();
                            WebService mainWebService = getMainWebService();
                            if (mainWebService != null) {
                                callMainWebService(mainWebService);
                            }
                        }
                    });
                    rootView.addView(errorReloadView);
                }
                errorReloadView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideErrorReloadView() {
        if (errorReloadView != null) {
            errorReloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume: " + getClass().getSimpleName());
        commonImpl.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        commonImpl.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        errorReloadView = null;
    }

    /**
     * Keeps this fragment visible while the next fragment animates in (see {@link #setOutAnimationDuration(long)}).
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!enter && nextAnim == 0 && outAnimationDuration > 0 && getActivity() != null) {
            int noAnim = EIFragmentAnimator.getOptimalNoAnim(outAnimationDuration);
            outAnimationDuration = 0;
            return AnimationUtils.loadAnimation(getActivity(), noAnim);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public long getOutAnimationDuration() {
        return outAnimationDuration;
    }

    public void setOutAnimationDuration(long outAnimationDuration) {
        this.outAnimationDuration = outAnimationDuration;
    }

    /**
     * Called by {@link EIActivity} on back press.
     *
     * @return true if the fragment consumed the event
     */
    public boolean onBackPressed() {
        return false;
    }

    // ==========================================================================
    // Resources and preferences
    // ==========================================================================

    public Context getEIResourcesContext() {
        return EIApplication.getResourcesContext();
    }

    public Resources getEIResources() {
        return getEIResourcesContext().getResources();
    }

    public <T extends EIPreferences> T getPreferences() throws NullPreferencesException {
        return getEIActivity().getPreferences();
    }

    // ==========================================================================
    // Action bar (EIFragmentCommonInterface)
    // ==========================================================================

    @Override
    public boolean willContributeToActionBar() {
        return fragmentCommonImpl.willContributeToActionBar();
    }

    @Override
    public int getActionBarMenuId() {
        return fragmentCommonImpl.getActionBarMenuId();
    }

    @Override
    public EIActivity getEIActivity() {
        return fragmentCommonImpl.getEIActivity();
    }

    /**
     * @return the content view of the activity showing this fragment, null when the fragment is not attached
     */
    public View getEIActivityView() {
        EIActivity activity = getEIActivity();
        return activity != null ? activity.getView() : null;
    }

    @Override
    public void addFilter(String filterTitle, int filterDrawable, ArrayList<EISubmenuItem> submenuItems, boolean addToCurrentFilterItems, EIFragmentFilterListener listener) {
        fragmentCommonImpl.addFilter(filterTitle, filterDrawable, submenuItems, addToCurrentFilterItems, listener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        fragmentCommonImpl.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return fragmentCommonImpl.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    // ==========================================================================
    // Dialogs (EICommonInterface)
    // ==========================================================================

    @Override
    public EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog, EiBottomSheetDialogListener listener) {
        return commonImpl.showBottomSheetDialog(dialog, listener);
    }

    @Override
    public EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog) {
        return commonImpl.showBottomSheetDialog(dialog);
    }

    @Override
    public EIInfoDialog showDefaultInfoDialog(CharSequence text) {
        return commonImpl.showDefaultInfoDialog(text);
    }

    public EIInfoDialog showDefaultErrorDialog(CharSequence message) {
        return commonImpl.showDefaultErrorDialog(message);
    }

    @Override
    public void showDefaultInfoDialogAndGoHome(CharSequence text) {
        commonImpl.showDefaultInfoDialogAndGoHome(text);
    }

    @Override
    public void showDefaultInfoDialogAndKillMe(CharSequence text) {
        commonImpl.showDefaultInfoDialogAndKillMe(text);
    }

    @Override
    public EIListDialog showDefaultListDialog(CharSequence title, CharSequence subTitle, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        return commonImpl.showDefaultListDialog(title, subTitle, items, listener);
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, CharSequence title, CharSequence subTitle, int requestCode, EIValidateDialogListener listener) {
        return commonImpl.showDefaultDatePickerDialog(initialDate, title, subTitle, requestCode, listener);
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, String datePickerDialogTag, CharSequence title, CharSequence subTitle, int requestCode, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields) {
        return commonImpl.showDefaultDatePickerDialog(initialDate, datePickerDialogTag, title, subTitle, requestCode, listener, fields);
    }

    public EITimePickerDialog showDefaultTimePickerDialog(int hourOfDay, int minute, CharSequence title, CharSequence message, int requestCode, EIValidateDialogListener listener) {
        return commonImpl.showDefaultTimePickerDialog(hourOfDay, minute, title, message, requestCode, listener);
    }

    @Override
    public EIValidateDialog showDefaultValidateDialog(CharSequence subTitle, EIValidateDialogListener listener) {
        return commonImpl.showDefaultValidateDialog(subTitle, listener);
    }

    @Override
    public EIInfoDialog showInfoDialog(int type, CharSequence title, CharSequence text, CharSequence buttonLabel) {
        return commonImpl.showInfoDialog(type, title, text, buttonLabel);
    }

    @Override
    public void showInfoDialogAndKillMe(int type, CharSequence title, CharSequence text, CharSequence buttonLabel) {
        commonImpl.showInfoDialogAndKillMe(type, title, text, buttonLabel);
    }

    @Override
    public void waitForErrorDialogDismissed() {
        commonImpl.waitForErrorDialogDismissed();
    }

    @Override
    public EIListDialog showListDialog(int type, CharSequence title, CharSequence text, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        return commonImpl.showListDialog(type, title, text, items, listener);
    }

    @Override
    public EIValidateDialog showValidateDialog(int type, CharSequence title, CharSequence text, CharSequence labelPositiveButton, CharSequence labelNegativeButton, EIValidateDialogListener listener) {
        return commonImpl.showValidateDialog(type, title, text, labelPositiveButton, labelNegativeButton, listener);
    }

    @Override
    public EILoadingDialog showLoadingDialog(int type, CharSequence loadingText) {
        return commonImpl.showLoadingDialog(type, loadingText);
    }

    @Override
    public EIDialog showCustomDialog(EIDialog dialog) {
        return commonImpl.showCustomDialog(dialog);
    }

    @Override
    public EILoadingDialog showDefaultLoadingDialog(CharSequence loadingText) {
        return commonImpl.showDefaultLoadingDialog(loadingText);
    }

    // ==========================================================================
    // Web services (EICommonInterface)
    // ==========================================================================

    @Override
    public ArrayList<WebService> getWebServices() {
        return commonImpl.getWebServices();
    }

    @Override
    public void callMainWebService(WebService wsRequest) {
        hideErrorReloadView();
        commonImpl.callMainWebService(wsRequest);
    }

    @Override
    public void callMainWebService(WebService wsRequest, int requestCode) {
        hideErrorReloadView();
        commonImpl.callMainWebService(wsRequest, requestCode);
    }

    @Override
    public void callWebService(WebService wsRequest) {
        commonImpl.callWebService(wsRequest);
    }

    @Override
    public void hideMainAndLoadingDialogs() {
        commonImpl.hideMainAndLoadingDialogs();
    }

    @Override
    public void forceHideMainAndLoadingDialogs() {
        commonImpl.forceHideMainAndLoadingDialogs();
    }

    @Override
    public void handleMainWSFlags(WebService mainRequest, int requestCode) {
        commonImpl.handleMainWSFlags(mainRequest, requestCode);
    }

    @Override
    public WebService getMainWebService() {
        return commonImpl.getMainWebService();
    }

    @Override
    public void onError(WebServiceException exception, WebService webService) {
        commonImpl.onError(exception, webService);
    }

    @Override
    public void onServiceFinished(WebService webService) {
        commonImpl.onServiceFinished(webService);
    }

    @Override
    public void onServiceStarted(WebService webService) {
        commonImpl.onServiceStarted(webService);
    }

    @Override
    public void onDownloadProgress(WebService method, int i, int total) {
        commonImpl.onDownloadProgress(method, i, total);
    }

    @Override
    public void onDownloadStart(WebService method, int total) {
        commonImpl.onDownloadStart(method, total);
    }

    @Override
    public void onDownloadFinished(WebService method, File file, String name) {
        commonImpl.onDownloadFinished(method, file, name);
    }
}
