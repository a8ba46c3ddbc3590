/*
 * Coordinates web service calls, dialogs and state saving for one host screen, which is either a
 * Fragment or an Activity depending on the constructor used. A flagged main call runs through
 * handleMainWSFlags, which turns the flag into policy booleans, may block the UI and show a
 * loading dialog, and then through startWebService. The service callbacks (onServiceFinished,
 * onError, onDownloadStart/Progress/Finished) then use those booleans to dismiss the loading
 * dialog, swap in a progress dialog, show the error dialog, go back or disconnect. Every dialog
 * goes through showDialog, which holds at most one pending dialog until the previous one has
 * attached, or until the host resumes. Background threads park on the error dialog's monitor until
 * dialogWasDismissed wakes them. onSaveInstanceState and onRestoreInstanceState move @Save fields
 * and EICache getter values in and out of a Bundle by reflection.
 */
package com.ei.controls.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.annotations.Save;
import com.ei.cache.EICache;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIDialogInterface;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.EiBottomSheetDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EiBottomSheetDialogListener;
import com.ei.session.EISessionManager;
import com.ei.utils.FileUtils;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Set;

@SuppressLint("DefaultLocale")
public class EICommonImpl implements EICommonInterface, EIPrivateDialogListener, ObserverService.ObserverInterface {

    /**
     * Tag used only by the save and restore logging below, so those messages can be filtered apart
     * from the rest of this class's log output.
     */
    private final static String TAG = "LISA_SAVE";

    /**
     * Exactly one of these two fields is set, by whichever constructor was used. Many methods
     * branch on fragment != null to decide which host to use.
     */
    private Fragment fragment = null;
    private Activity activity = null;

    /**
     * Secondary calls started through callWebService; this class only ever adds to this list and
     * exposes it through getWebServices.
     */
    private final ArrayList<WebService> webServices = new ArrayList<>();
    /**
     * mainWebService is the single current main call; a new main call interrupts it.
     * loadingWebService is the call whose loading dialog is showing; a user dismissal of that
     * dialog interrupts it.
     */
    private WebService loadingWebService, mainWebService;
    /**
     * Loading dialog taken from the activity in handleMainWSFlags; onDownloadStart replaces it
     * with the activity's progress dialog.
     */
    private EIDialogInterface defaultLoadingDialog;
    /**
     * Policy flags decoded from the errorFlag in handleMainWSFlags. They keep their values until
     * the next flagged main call, so the unflagged callMainWebService(ws) reuses the previous
     * call's policy.
     */
    private boolean shouldHandleLoadingDialog = false, shouldHandleErrorMessages = false;
    private boolean shouldBlockUI = false, shouldDoBackOnError = false, ignoreReloadView = false;

    /**
     * Dialog most recently handed to the fragment manager by showDialogImmediately; the hide
     * methods set it back to null before dismissing it.
     */
    private EIDialogInterface dialogFragment;
    /**
     * Single pending slot: a second dialog queued before the first attaches overwrites the first
     * one.
     */
    private EIDialogInterface nextDialogFragment;
    /**
     * Error dialog, fetched lazily once and then reused. It is also the monitor that
     * waitForErrorDialogDismissed waits on and dialogWasDismissed notifies.
     */
    private EIInfoDialog defaultDialog;
    /**
     * Set to false when a dialog is shown and back to true in dialogViewWasAttachedToWindow. While
     * it is false and the current dialog is not visible, showDialog queues instead of showing.
     */
    private boolean hasDisplayedLastDialog = true;
    /**
     * These three record work requested while the activity was not resumed; onResume replays them.
     */
    private boolean hideDialogOnResume = false;
    private boolean showDialogOnResume = false;
    private EIDialogInterface dialogToDisplayOnResume = null;

    /**
     * Consumed by the very next loading-dialog dismissal only, then reset to false.
     */
    private boolean ignoreNextLoadingDismissCallback = false;

    /**
     * Passed as the last argument to every FileUtils byte-count call below, so the maximum, the
     * unit label and each progress value are computed with the same cap.
     */
    private final int CAP_VALUE = 20;

    public EICommonImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    public EICommonImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void callMainWebService(WebService ws) {
        // Only one main call runs at a time; the replaced call is interrupted before the new one
        // starts.
        if (mainWebService != null) {
            mainWebService.interrupt();
        }
        mainWebService = ws;
        startWebService(ws);
    }

    @Override
    public void callMainWebService(WebService ws, int errorFlag) {
        // Skips the call when the UI is still blocked by an earlier call of the same WebService
        // class, so a repeated tap cannot start a second identical blocking request.
        if (EIApplication.isUiBlocked() && EIApplication.getUiBlockedObject().getClass().equals(ws.getClass())) {
            Log.w("Call to ws : " + ws + " cancelled. UI blocked by previous call of same class.");
            return; // Cancel call to WebService, UI already blocked by a (maybe) unfinished call.
        }
        // The flags and the loading dialog must be set before the start, so that loadingWebService
        // already equals ws when its callbacks arrive.
        handleMainWSFlags(ws, errorFlag);
        callMainWebService(ws);
    }

    @Override
    public void callWebService(WebService ws) {
        // Secondary calls always start with ignoreReloadView true, whatever the main-call policy
        // says.
        webServices.add(ws);
        startWebService(ws, true);
    }

    @Override
    public void dialogViewWasAttachedToWindow(EIDialog dialogFragment) {
        // The attach callback is the signal that the queued dialog may now be shown.
        hasDisplayedLastDialog = true;

        if (nextDialogFragment != null) {
            // Show new dialog
            showDialog(nextDialogFragment);
        }
    }

    @Override
    public void dialogWasDismissed(EIDialog baseDialog) {
        // Any dismissal routed to this listener frees the UI, whether or not this call blocked it.
        EIApplication.freeUI(getEIActivity());

        Log.w("Was dismissed " + baseDialog);

        if (shouldHandleLoadingDialog && baseDialog instanceof EILoadingDialog) {
            if (ignoreNextLoadingDismissCallback) {
                ignoreNextLoadingDismissCallback = false;

                Log.w("Loading dialog dismissed programmatically, will not interrupt webservice. ");
                return; // Do not interrupt the current webservice.
            }

            // Only interrupts when the dismissed dialog belongs to the current loading call, so
            // dismissing a stale dialog from an earlier call cannot kill a newer request.
            if (loadingWebService != null && loadingWebService == ((EILoadingDialog) baseDialog).getLoadingWebservice()) {
                Log.e("dismissed and interrupted");

                loadingWebService.interrupt();
                loadingWebService = null;
            }
        } else if (baseDialog == defaultDialog) {
            // Wakes every thread parked in waitForErrorDialogDismissed, which lets the
            // reload-view, go-back and disconnect paths continue.
            synchronized (defaultDialog) {
                defaultDialog.notifyAll();
            }
        }
    }

    @Override
    public synchronized void forceHideMainAndLoadingDialogs() {
        // Without a resumed activity the hide is deferred. Note that onResume replays it through
        // hideMainAndLoadingDialogs, which does not force the dismissal.
        if (getEIActivity() == null || !getEIActivity().isResumedEI()) {
            hideDialogOnResume = true;
        } else {
            hideDialogOnResume = false;

            if (dialogFragment != null) {
                // The field is cleared before dismiss() so that callbacks fired during the
                // dismissal see no current dialog.
                EIDialogInterface dialogFragment = this.dialogFragment;
                this.dialogFragment = null;

                Log.w("Hiding " + dialogFragment);

                if (dialogFragment instanceof EILoadingDialog) {
                    ignoreNextLoadingDismissCallback = true;
                    // A small hack I use here is to set a flag to be able to verify that a dismissal callback is cancelled programmatically and avoid to kill the corresponding webservice when this method is called.
                }

                // A loading dialog for a UI-blocking call was made non-dismissable in
                // handleMainWSFlags, so the flag is set back before the dismiss.
                dialogFragment.setDialogDismissable(true);
                dialogFragment.dismiss();
            }
        }
    }

    @Override
    public EIActivity getEIActivity() {
        // Returns null when the fragment is detached; callers here check for null before using the
        // result.
        if (fragment != null) {
            return (EIActivity) fragment.getActivity();
        } else return (EIActivity) activity;
    }

    @Override
    public ArrayList<WebService> getWebServices() {
        return webServices;
    }

    @Override
    public synchronized WebService getMainWebService() {
        return mainWebService;
    }

    @Override
    public void handleMainWSFlags(WebService ws, int errorFlag) {
        shouldHandleLoadingDialog = WebServiceCallPolicy.handleLoading(errorFlag);
        shouldHandleErrorMessages = WebServiceCallPolicy.handleErrors(errorFlag);

        // The previous value is kept so that a non-blocking call can free a UI that the previous
        // call had blocked.
        boolean oldBlockValue = shouldBlockUI;
        shouldBlockUI = WebServiceCallPolicy.blockUI(errorFlag);

        // By this point the loading, error and block flags have already been overwritten with this
        // call's values, even when the method returns here.
        if (EIApplication.isUiBlocked() && EIApplication.getUiBlockedObject().getClass().equals(ws.getClass())) {
            Log.w("Call to ws : " + ws + " cancelled. UI blocked by previous call of same class.");
            return; // Cancel call to WebService, UI already blocked by a (maybe) unfinished call.
        }

        // Example: a blocking call followed by a non-blocking one first blocks the UI with the
        // first ws, then the second call finds oldBlockValue true and frees it.
        if (shouldBlockUI) {
            EIApplication.blockUI(ws, getEIActivity());
        } else if (oldBlockValue) {
            EIApplication.freeUI(getEIActivity());
        }

        shouldDoBackOnError = WebServiceCallPolicy.doBackOnError(errorFlag);
        ignoreReloadView = WebServiceCallPolicy.ignoreReloadView(errorFlag);

        // A loading dialog is shown only when the policy asks for it, and it is tied to ws so that
        // a user dismissal can interrupt exactly this call.
        if (shouldHandleLoadingDialog) {
            loadingWebService = ws;

            defaultLoadingDialog = getEIActivity().getDefaultLoadingDialog();
            if (defaultLoadingDialog != null) {
                defaultLoadingDialog.setDialogDismissable(!shouldBlockUI);
                ((EILoadingDialog) defaultLoadingDialog).setLoadingWebservice(loadingWebService);
                defaultLoadingDialog.setPrivateDialogListener(this);

                showDialog(defaultLoadingDialog);
            } else {
                Log.e("Unable to display loading dialog because (maybe) getDefaultLoadingDialog() has not been overriden.");
            }
        }
    }

    @Override
    public synchronized void hideMainAndLoadingDialogs() {
        // Unlike forceHideMainAndLoadingDialogs, this only dismisses a dialog that is both visible
        // and marked to be dismissed by the next dialog; other dialogs stay on screen.
        if (getEIActivity() == null || !getEIActivity().isResumedEI()) hideDialogOnResume = true;
        else {
            hideDialogOnResume = false;

            if (dialogFragment != null) {
                if (dialogFragment.isShouldBeDismissedByNextDialog() && dialogFragment.isVisible()) {
                    EIDialogInterface dialogFragment = this.dialogFragment;
                    this.dialogFragment = null;

                    Log.w("Hiding " + dialogFragment);

                    if (dialogFragment instanceof EILoadingDialog) {
                        ignoreNextLoadingDismissCallback = true;
                        // A small hack I use here is to set a flag to be able to verify that a dismissal callback is cancelled programmatically and avoid to kill the corresponding webservice when this method is called.
                    }

                    dialogFragment.setDialogDismissable(true);
                    dialogFragment.dismiss();
                }
            }
        }
    }

    public boolean isShouldHandleErrorMessages() {
        return shouldHandleErrorMessages;
    }

    @Override
    public void notifyError(Object data) {
        // Reacts when no data is given, when there is no main call, or when the data is the class
        // name of the current main call; errors tagged for other calls are ignored.
        if (data == null || mainWebService == null || data.equals(mainWebService.getClass().getName())) {
            // The reload view exists only on fragments, and the ignoreReloadView policy suppresses
            // it.
            if (fragment != null && !ignoreReloadView) {
                // A separate thread does the blocking wait, so the caller is not held while the
                // error dialog is open.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        waitForErrorDialogDismissed();

                        if (fragment instanceof EIFragment) { // Testing fragment
                            ((EIFragment)fragment).showErrorReloadView();
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void notifyObserver(Object data) {
    }

    @Override
    public void onDownloadFinished(WebService webservice, File file, String action) {
        // Download results of secondary calls are ignored here.
        if (webservice == mainWebService) {
            if (getEIActivity() != null) {
                // Both the activity-level dialogs and this object's dialogs are hidden before the
                // file is opened.
                getEIActivity().hideMainAndLoadingDialogs();
            }

            FileUtils.openFile(file, action);
            hideMainAndLoadingDialogs();
        }
    }

    @Override
    public void onDownloadProgress(WebService webservice, int currentSize, int totalSize) {
        // Progress is applied only after onDownloadStart has swapped in a progress dialog.
        if (defaultLoadingDialog instanceof EIProgressDialog) {
            EIProgressDialog progressDialog = (EIProgressDialog) defaultLoadingDialog;
            // A total of -1 means the size is unknown; the dialog is then indeterminate and no
            // value is set.
            if (totalSize != -1 /* UNKNOWN SIZE */) {
                progressDialog.setProgress(FileUtils.valueFromByteCount(currentSize, totalSize, true, CAP_VALUE));
            }
        }
    }

    @Override
    public void onDownloadStart(WebService webservice, int totalSize) {
        if (webservice == mainWebService && shouldHandleLoadingDialog) {
            // Force-hiding sets ignoreNextLoadingDismissCallback, so removing the loading dialog
            // here does not interrupt the download that is just starting.
            forceHideMainAndLoadingDialogs();

            if (fragment != null && fragment.getActivity() != null) {
                defaultLoadingDialog = ((EIActivity) fragment.getActivity()).getDefaultProgressDialog();
            } else if (activity != null) {
                defaultLoadingDialog = ((EIActivity) activity).getDefaultProgressDialog();
            }

            // This dialog is recorded as current and shown directly, bypassing the showDialog
            // queue.
            dialogFragment = defaultLoadingDialog;
            // The cast assumes the activity returns an EIProgressDialog.
            EIProgressDialog progressDialog = (EIProgressDialog) defaultLoadingDialog;
            if (totalSize == -1 /* UNKNOWN SIZE */) {
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setIndeterminate(false);
                // Both halves of the format use the unit of totalSize, so the current size and the
                // total are displayed in the same unit.
                progressDialog.setProgressNumberFormat("%1d" + FileUtils.unitFromByteCount(totalSize, true, CAP_VALUE) + "/%2d" + FileUtils.unitFromByteCount(totalSize, true, CAP_VALUE));
                progressDialog.setMax(FileUtils.valueFromByteCount(totalSize, true, CAP_VALUE));
            }

            progressDialog.show();
        }
    }

    @Override
    public void onError(final WebServiceException exception, final WebService webService) {
        // Session failures from any call, main or secondary, lead to a disconnect, but only after
        // any open error dialog has closed.
        if (exception instanceof SessionException) {
            new Thread(new Runnable() {
                @SuppressLint("DefaultLocale")
                @Override
                public void run() {
                    waitForErrorDialogDismissed();

                    final EIActivity eiAct = getEIActivity();
                    if (eiAct != null) {
                        // disconnect is posted to the UI thread because this code runs on the
                        // waiting background thread.
                        eiAct.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Log.d("WebService " + webService.getClass().getName() + " throw SessionException, we disconnect the user.");
                                eiAct.disconnect();
                            }
                        });

                    }
                }
            }).start();
        }
        else if (webService == mainWebService) {
            if (shouldHandleErrorMessages) {
                if (defaultDialog == null) {
                    if (fragment != null && fragment.getActivity() != null) defaultDialog = ((EIActivity) fragment.getActivity()).getDefaultErrorDialog();
                    else if (activity != null) defaultDialog = ((EIActivity) activity).getDefaultErrorDialog();
                }

                if (defaultDialog != null && getEIActivity() != null) {
                    // The message is rebuilt from the exception on each error, because the dialog
                    // instance is reused.
                    defaultDialog.setMessage(getEIActivity().getErrorMessageForException(exception));
                    defaultDialog.setPrivateDialogListener(this);
                    showDialog(defaultDialog);
                }

                if (shouldDoBackOnError) {
                    // The back navigation waits on a background thread until the error dialog just
                    // shown is dismissed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            waitForErrorDialogDismissed();

                            if (getEIActivity() != null) { // Handle error dialog dismissed callback
                                getEIActivity().popToLastBackStack();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Reverses onSaveInstanceState's key format. Example: "Save|count" restores the field count,
     * and "EICache|userCache|name" calls setName on the object held in the field userCache. Other
     * keys are ignored.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Object caller = fragment != null ? fragment : activity;
        if (savedInstanceState != null) {
            Class<? extends Object> objectClass = caller.getClass();
            Set<String> keySet = savedInstanceState.keySet();

            for (String key : keySet) {
                if (key == null) {
                    continue;
                }
                /**
                 * Restore @Save fields
                 */
                if (key.startsWith("Save|")) {
                    String fieldName = key.substring("Save|".length());
                    try {
                        Log.dWithTag("Restoring field " + fieldName + " for class " + objectClass.getName(), TAG);
                        // getDeclaredField searches only the caller's own class, so a @Save field
                        // declared in a superclass is not found here.
                        Field f = objectClass.getDeclaredField(fieldName);
                        f.setAccessible(true);
                        f.set(caller, savedInstanceState.get(key));
                    } catch (SecurityException e) {
                        Log.eWithTag("Could not restore field " + fieldName + " because of a SecurityException.", TAG);
                    } catch (NoSuchFieldException e) {
                        Log.eWithTag("Could not restore field " + fieldName + " because of a NoSuchFieldException.", TAG);
                    } catch (IllegalArgumentException e) {
                        Log.eWithTag("Could not restore field " + fieldName + " because of a IllegalArgumentException.", TAG);
                    } catch (IllegalAccessException e) {
                        Log.eWithTag("Could not restore field " + fieldName + " because of it is neither public nor protected.", TAG);
                    }
                }
                /**
                 * Restore fields of EICache fields.
                 */ else if (key.startsWith("EICache|")) {
                    String nameAndParam = key.substring("EICache|".length());
                    // Keys with more or fewer than two parts after the prefix are skipped, so a
                    // name containing "|" is never restored.
                    String[] splitNameAndParam = nameAndParam.split("\\|");

                    if (splitNameAndParam.length == 2) {
                        String cacheName = splitNameAndParam[0];
                        String paramName = splitNameAndParam[1];

                        try {
                            // No setAccessible here, so the cache field itself must already be
                            // reachable, otherwise the IllegalAccessException branch is taken.
                            Field f = objectClass.getDeclaredField(cacheName);
                            Object cache = f.get(caller);

                            // Example: the parameter name maps to a setter name by capitalising
                            // its first letter, so "name" becomes "setName".
                            String paramMethod = "set" + paramName.substring(0, 1).toUpperCase() + paramName.substring(1);
                            // The first declared method with a matching name is used whatever its
                            // parameter types; inherited setters are not searched.
                            for (Method m : cache.getClass().getDeclaredMethods()) {
                                if (m.getName().equals(paramMethod)) {
                                    Log.dWithTag("Restoring EICache parameter " + f.getName() + " with method " + paramMethod + " for cache " + cacheName, TAG);

                                    m.invoke(cache, savedInstanceState.get(key));
                                    break;
                                }
                            }
                        } catch (SecurityException e) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because of a SecurityException.", TAG);
                        } catch (NoSuchFieldException e) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because " + cacheName + " does not exist.", TAG);
                        } catch (IllegalArgumentException e) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because of a IllegalArgumentException.", TAG);
                        } catch (IllegalAccessException e) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because " + cacheName + " is not public nor protected.", TAG);
                        } catch (InvocationTargetException e) {
                            Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName + " because of a InvocationTargetException.", TAG);
                        }
                    }
                }
            }
        }
    }

    public void onResume() {
        // Replays a hide requested while the activity was not resumed; the pending flag is cleared
        // inside the hide itself.
        if (hideDialogOnResume) {
            hideMainAndLoadingDialogs();
        }

        if (showDialogOnResume) {
            // showDialogOnResume is cleared by showDialogImmediately only once the dialog is
            // actually shown.
            showDialog(dialogToDisplayOnResume);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Object caller = fragment != null ? fragment : activity;
        Class<? extends Object> objectClass = caller.getClass();

        // Only fields declared directly on the caller's class are scanned, in both loops below.
        Field[] fields = objectClass.getDeclaredFields();

        for (Field field : fields) {
            /**
             * Save @Save fields
             */
            if (field.isAnnotationPresent(Save.class)) {
                String name = field.getName();
                field.setAccessible(true); // Makes sure we can access the field even if it is neither public nor protected.

                Log.dWithTag("Saving field " + name + " for class " + objectClass.getName(), TAG);

                try {
                    // A value that is not Serializable fails the cast and is only logged. A null
                    // field value passes the cast and is stored as null.
                    outState.putSerializable("Save|" + name, (Serializable) field.get(caller));
                } catch (ClassCastException e) {
                    Log.eWithTag("Could not save field " + name + " because it is not serializable.", TAG);
                } catch (IllegalArgumentException e) {
                    Log.eWithTag("Could not save field " + name + " because of an IllegalArgumentException.", TAG);
                    Log.eWithTag(e, TAG);
                } catch (IllegalAccessException e) {
                    Log.eWithTag("Could not save field " + name + " because it is neither public nor protected.", TAG);
                    Log.eWithTag(e, TAG);
                }
            }
        }

        /**
         * Save fields of all EICache fields.
         */

        // This cannot be done in a class that does not extend an activity.
        if (caller instanceof Activity) {
            // The second pass reads each field without setAccessible, so a private cache field
            // ends in the IllegalAccessException branch and is skipped.
            for (Field field : fields) {
                String cacheName = field.getName();
                try {
                    Object cacheObject = field.get(caller);
                    if (cacheObject instanceof EICache) {
                        Log.dWithTag("Saving EICache " + cacheName + " for class " + objectClass.getName(), TAG);

                        Field[] cacheFields = cacheObject.getClass().getDeclaredFields();

                        for (Field cacheField : cacheFields) {
                            String param = cacheField.getName();

                            // Static final fields are constants rather than per-instance state, so
                            // they are not saved.
                            if(Modifier.isFinal(cacheField.getModifiers()) && Modifier.isStatic(cacheField.getModifiers())) {
                                Log.wWithTag(param + " is not saved as a static and final field.", TAG);
                                continue;
                            }

                            try {
                                String paramMethod;
                                // Example: a primitive boolean field loaded is read through
                                // isLoaded, while a field items, or a Boolean wrapper field, uses
                                // getItems or getX with the same rule.
                                if(cacheField.getType() == boolean.class) {
                                    paramMethod = "is" + cacheField.getName().substring(0, 1).toUpperCase() + cacheField.getName().substring(1);
                                } else {
                                    paramMethod = "get" + cacheField.getName().substring(0, 1).toUpperCase() + cacheField.getName().substring(1);
                                }

                                Log.dWithTag("Saving EICache parameter " + cacheField.getName() + " with method " + paramMethod + " for cache " + cacheName, TAG);

                                // Only a no-argument getter declared on the cache class itself
                                // qualifies; inherited getters raise NoSuchMethodException.
                                Method m = cacheObject.getClass().getDeclaredMethod(paramMethod);
                                Serializable returnedObject = (Serializable) m.invoke(cacheObject);

                                // The key is "EICache|", then the cache field name, "|", and the
                                // parameter name, which is the format that onRestoreInstanceState
                                // splits.
                                outState.putSerializable("EICache|" + cacheName + "|" + cacheField.getName(), returnedObject);
                            } catch (ClassCastException e) {
                                Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because it is not serializable.", TAG);
                            } catch (IllegalArgumentException e) {
                                Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because of an IllegalArgumentException.", TAG);
                            } catch (IllegalAccessException e) {
                                Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because getter method it is not public.", TAG);
                            } catch (NoSuchMethodException e) {
                                Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because getter method does not exist.", TAG);
                            } catch (InvocationTargetException e) {
                                Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because of an invocationTargetException " + e.getMessage(), TAG);
                            } catch (Exception e) {
                                Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because an unknown exception occured : " + e.getMessage(), TAG);
                            }
                        }

                    }
                } catch (IllegalArgumentException e) {
                    Log.wWithTag("Could not retreive field " + cacheName + ".", TAG);
                } catch (IllegalAccessException e) {
                    Log.wWithTag("Could not retreive field " + cacheName + ". Maybe because it is not public.", TAG);
                }
            }
        }
    }

    @Override
    public void onServiceFinished(WebService ws) {
        // This runs for every finished service, not only the main one, whenever the current policy
        // blocks the UI.
        if (shouldBlockUI) {
            EIApplication.freeUI(getEIActivity());
        }

        if (ws == mainWebService && shouldHandleLoadingDialog) {
            // The loading dialog is dismissed only when it still belongs to this call and is still
            // the current dialog; a dialog replaced by another is left to its replacement.
            if (defaultLoadingDialog != null && ws == loadingWebService && dialogFragment == defaultLoadingDialog) {
                if (getEIActivity() != null && getEIActivity().isResumedEI()) {

                    hideDialogOnResume = false;
                    if (defaultLoadingDialog != null) {
                        if (defaultLoadingDialog.isShouldBeDismissedByNextDialog() && defaultLoadingDialog.isVisible()) {
                            Log.v("Hiding loading dialog on service finished.");
                            defaultLoadingDialog.setDialogDismissable(true);
                            defaultLoadingDialog.dismiss();
                        }
                    }
                } else {
                    // Not resumed: the dismissal is deferred until onResume.
                    hideDialogOnResume = true;
                }
            }
        }
    }

    @Override
    public void onServiceStarted(WebService ws) {
    }

    @Override
    public EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog) {
        // The fragment tag is derived from this class's hash code, so every bottom sheet shown
        // here shares the same tag.
        dialog.show(getEIActivity().getSupportFragmentManager(), String.valueOf(getClass().hashCode()));
        return dialog;
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date date, CharSequence title, CharSequence message, int positivePosition, EIValidateDialogListener listener) {
        // Shortcut with no second argument and the DAY_MONTH_YEAR fields.
        EIDatePickerDialog dialog = EIDatePickerDialog.newInstance(date, null, title, message, positivePosition, listener, EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EIInfoDialog showDefaultErrorDialog(CharSequence message) {
        EIInfoDialog dialog = getEIActivity().getDefaultErrorDialog();
        dialog.setMessage(message);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EIInfoDialog showDefaultInfoDialog(CharSequence message) {
        EIInfoDialog dialog = getEIActivity().getDefaultInfoDialog();
        dialog.setMessage(message);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public void showDefaultInfoDialogAndGoHome(CharSequence message) {
        EIInfoDialog dialog = showDefaultInfoDialog(message);
        // Replaces the private listener after the show, so dismissing this dialog opens the home
        // intent instead of running this class's own dismissal handling. The attach callback is
        // still forwarded so queued dialogs keep flowing.
        dialog.setPrivateDialogListener(new EIPrivateDialogListener() {
            @Override
            public void dialogViewWasAttachedToWindow(EIDialog dialogFragment) {
                EICommonImpl.this.dialogViewWasAttachedToWindow(dialogFragment);
            }

            @Override
            public void dialogWasDismissed(EIDialog baseDialog) {
                if (getEIActivity() != null) {
                    getEIActivity().startActivity(getEIActivity().getHomeIntent());
                }
            }
        });
    }

    @Override
    public void showDefaultInfoDialogAndKillMe(CharSequence message) {
        EIInfoDialog dialog = showDefaultInfoDialog(message);
        // Same pattern as showDefaultInfoDialogAndGoHome, except that dismissal pops to the last
        // back stack entry.
        dialog.setPrivateDialogListener(new EIPrivateDialogListener() {
            @Override
            public void dialogViewWasAttachedToWindow(EIDialog dialogFragment) {
                EICommonImpl.this.dialogViewWasAttachedToWindow(dialogFragment);
            }

            @Override
            public void dialogWasDismissed(EIDialog baseDialog) {
                if (getEIActivity() != null) {
                    getEIActivity().popToLastBackStack();
                }
            }
        });
    }

    @Override
    public EIListDialog showDefaultListDialog(CharSequence title, CharSequence message, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        EIListDialog dialog = getEIActivity().getDefaultListDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setDialogListener(listener);
        dialog.setListItems(items);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EILoadingDialog showDefaultLoadingDialog(CharSequence title) {
        EILoadingDialog dialog = getEIActivity().getDefaultLoadingDialog();
        dialog.setTitle(title);
        showDialog(dialog);
        return dialog;
    }

    public EITimePickerDialog showDefaultTimePickerDialog(int hourOfDay, int minute, CharSequence title, CharSequence message, int positivePosition, EIValidateDialogListener listener) {
        EITimePickerDialog dialog = EITimePickerDialog.newInstance(hourOfDay, minute, title, message, positivePosition, listener);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EIValidateDialog showDefaultValidateDialog(CharSequence message, EIValidateDialogListener listener) {
        EIValidateDialog dialog = getEIActivity().getDefaultValidateDialog();
        dialog.setMessage(message);
        dialog.setDialogListener(listener);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EIDialog showCustomDialog(EIDialog dialog) {
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EIInfoDialog showInfoDialog(int positivePosition, CharSequence title, CharSequence message, CharSequence positiveText) {
        EIInfoDialog dialog = EIInfoDialog.newInstance(title, message, positiveText, positivePosition);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public void showInfoDialogAndKillMe(int positivePosition, CharSequence title, CharSequence message, CharSequence positiveText) {
        EIInfoDialog dialog = showInfoDialog(positivePosition, title, message, positiveText);
        // Same forwarding pattern; dismissal pops the back stack instead of going home.
        dialog.setPrivateDialogListener(new EIPrivateDialogListener() {
            @Override
            public void dialogViewWasAttachedToWindow(EIDialog dialogFragment) {
                EICommonImpl.this.dialogViewWasAttachedToWindow(dialogFragment);
            }

            @Override
            public void dialogWasDismissed(EIDialog baseDialog) {
                if (getEIActivity() != null) {
                    getEIActivity().popToLastBackStack();
                }
            }
        });
    }

    @Override
    public EIListDialog showListDialog(int positivePosition, CharSequence title, CharSequence message, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        EIListDialog dialog = EIListDialog.newInstance( title, message, items, positivePosition, listener);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EILoadingDialog showLoadingDialog(int positivePosition, CharSequence title) {
        EILoadingDialog dialog = EILoadingDialog.newInstance(title, positivePosition);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public EIValidateDialog showValidateDialog(int positivePosition, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, EIValidateDialogListener listener) {
        EIValidateDialog dialog = EIValidateDialog.newInstance(title, message, positiveText, negativeText, positivePosition, listener);
        showDialog(dialog);
        return dialog;
    }

    @Override
    public void waitForErrorDialogDismissed() {
        // Returns at once when no error dialog exists or it is not added; otherwise it waits for
        // the notifyAll in dialogWasDismissed, and an interrupt also ends the wait.
        if (defaultDialog != null) {
            if (defaultDialog.isAdded()) {
                synchronized (defaultDialog) {
                    try {
                        defaultDialog.wait();
                    } catch (InterruptedException e) {
                        Log.w("Thread waiting for the info dialog to close was interrupted.");
                    }
                }
            }
        }
    }

    private synchronized void showDialog(EIDialogInterface dialog) {
        // Shows immediately when the last dialog has attached, when nothing is current, or when
        // the current dialog is visible; otherwise the dialog waits in the single pending slot.
        if (hasDisplayedLastDialog || dialogFragment == null || dialogFragment.isVisible()) {
            Log.d("Showing dialog " + dialog);
            nextDialogFragment = null;
            showDialogImmediately(dialog);
        } else { // Root dialogFragment not visible anymore, we will show the next dialogFragment once it is visible again.
            Log.d("Storing dialog " + dialog);
            nextDialogFragment = dialog;
        }
    }

    @SuppressLint("CommitTransaction")
    private synchronized void showDialogImmediately(EIDialogInterface dialog) {
        if (getEIActivity() == null || !getEIActivity().isResumedEI()) {
            // Only the last dialog requested while not resumed is kept for onResume; earlier ones
            // are dropped.
            dialogToDisplayOnResume = dialog;
            showDialogOnResume = true;
            Log.d("Will show dialog " + dialogToDisplayOnResume + " on resume");
        } else {
            // An EIDialog that already has a private listener, such as the go-home or pop-back
            // ones, keeps it; every other dialog gets this object as its listener.
            if (!(dialog instanceof EIDialog) || ((EIDialog) dialog).getPrivateDialogListener() == null) {
                dialog.setPrivateDialogListener(this);
            }

            showDialogOnResume = false;
            hasDisplayedLastDialog = false;

            Fragment fragment = null;
            if (this.fragment != null) {
                fragment = this.fragment;
            } else if (getEIActivity() != null) {
                fragment = getEIActivity().getCurrentDisplayedFragment();
            }

            if (fragment == null || getEIActivity().getSupportFragmentManager() != null) {
                Log.d("Begin show dialog " + dialog);

                FragmentTransaction ft = getEIActivity().getSupportFragmentManager().beginTransaction();
                // The hide runs while dialogFragment still refers to the previous dialog, and the
                // new dialog is assigned only afterwards.
                hideMainAndLoadingDialogs();
                Log.d("Finish hiding dialog for  " + dialog);

                dialogFragment = dialog;
                try {
                    // If the show throws, it is retried once through the fragment's activity
                    // manager with the last argument true; without a fragment the exception is
                    // dropped.
                    dialog.show(ft, null, false);
                } catch (Exception e) {
                    if (fragment != null) {
                        ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                        dialog.show(ft, null, true);
                    }
                }
            }
        }
    }

    private void startWebService(WebService ws) {
        // Uses the ignoreReloadView value left by the last handleMainWSFlags.
        startWebService(ws, ignoreReloadView);
    }

    private void startWebService(WebService ws, boolean ignoreReloadView) {
        // A call that needs authentication and has no session is not started; its listener
        // receives a SessionException through onError, just like a failed call.
        if (!ws.needsAuthentication() || EISessionManager.isAuthenticated()) {
            ws.start(ignoreReloadView);
        } else {
            if(ws.getWsListener() != null){
                ws.getWsListener().onError(new SessionException(),ws);
            }
        }
    }

    @Override
    public EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog, EiBottomSheetDialogListener listener) {
        // The listener is set before delegating, so it is already in place when the sheet is
        // shown.
        dialog.setDialogListener(listener);
        return showBottomSheetDialog(dialog);
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date date, String mobilityOldId, CharSequence title, CharSequence message, int positivePosition, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields datePickerFields) {
        // Full form; the shorter overload passes null and DAY_MONTH_YEAR in these positions.
        EIDatePickerDialog dialog = EIDatePickerDialog.newInstance(date, mobilityOldId, title, message, positivePosition, listener, datePickerFields);
        showDialog(dialog);
        return dialog;
    }

}
