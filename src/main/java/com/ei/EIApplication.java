/*
 * Base Application class that apps extend. In attachBaseContext it starts ACRA crash reporting and
 * installs its own uncaught-exception handler. In onCreate it stores itself in a static field,
 * creates preferences, cleans caches and downloaded files, sets the locale and registers lifecycle
 * callbacks. It also keeps process-wide state read by activities: the current activity, a static
 * UI-blocked flag with its owner object, and a timer-driven flag that shows whether the app went
 * to the background. Subclasses supply preferences, caches, locale, session manager, crash-report
 * identity values and the OkHttp client setup through its abstract and overridable methods.
 */
package com.ei;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ei.controls.activities.EIActivity;
import com.ei.lifecycle.LifecycleComponentsManager;
import com.ei.lifecycle.components.DiagnosisHelperManager;
import com.ei.lifecycle.components.SessionDiagnosisHelper;
import com.ei.observable.EiSchedulers;
import com.ei.preferences.EIPreferences;
import com.ei.session.EISessionManager;
import com.ei.utils.Log;
import com.ei.utils.acra.AcraExtensionKt;
import com.ei.utils.acra.LogcrashSenderFactory;
import com.ei.utils.acra.Loglevel;
import com.ei.webservice.WebServiceClient;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;

/**
 * ACRA includes these fields in each crash report and sends the reports through
 * LogcrashSenderFactory.
 */
@AcraCore(
        buildConfigClass = BuildConfig.class,
        reportSenderFactoryClasses = { LogcrashSenderFactory.class },
        reportContent =
                {
                        ReportField.APP_VERSION_CODE,
                        ReportField.APP_VERSION_NAME,
                        ReportField.AVAILABLE_MEM_SIZE,
                        ReportField.BRAND,
                        ReportField.CUSTOM_DATA,
                        ReportField.DEVICE_ID,
                        ReportField.DUMPSYS_MEMINFO,
                        ReportField.FILE_PATH,
                        ReportField.INSTALLATION_ID,
                        ReportField.IS_SILENT,
                        ReportField.PACKAGE_NAME,
                        ReportField.PHONE_MODEL,
                        ReportField.PRODUCT,
                        ReportField.REPORT_ID,
                        ReportField.SHARED_PREFERENCES,
                        ReportField.STACK_TRACE,
                        ReportField.THREAD_DETAILS,
                        ReportField.TOTAL_MEM_SIZE,
                        ReportField.USER_APP_START_DATE,
                        ReportField.USER_CRASH_DATE,
                })

public abstract class EIApplication extends Application
{
    public static final String PLATFORM = "AN";
    // Exposed to subclasses and senders only through the final getLogCrashVersion.
    private static final String LOGCRASH_VERSION = "4";

    // Delay before the background task sets wasInBackground: 2000 ms.
    private final int ACTIVITY_TRANSITION_DURATION_MS = 2000;

    // Set and cleared through registerCurrentActivity and unregisterCurrentActivity.
    private EIActivity currentActivity;
    // Static and assigned in onCreate, so getLocale falls back to the device default before that.
    protected static Locale locale;
    protected EIUncaughtExceptionHandler eiUncaughtExceptionHandler = null;

    // Set to true by the timer task on the Timer's own thread, and reset to false by
    // stopDetectBackgroundTransitionTimer.
    public boolean wasInBackground;
    private Timer backgroundTransitionTimer;
    private TimerTask backgroundTransitionTimerTask;

    // Static UI-block state, kept apart from any activity so an activity created later can still
    // query isUiBlocked.
    private static boolean uiBlocked = false;
    private static Object uiBlockedObject = null;

    // Assigned at the start of onCreate, so getApplication and getResourcesContext return null
    // before that.
    private static EIApplication eiApplication;

    /**
     * Constructor.
     */
    public EIApplication()
    {
    }

    /**
     * Block UI.
     */
    public static void blockUI(Object uiBlockedObject, EIActivity currentActivity)
    {
        // The flag and owner are stored even when no activity is given, and only the activity's
        // own UI is changed when one is passed.
        EIApplication.uiBlockedObject = uiBlockedObject;
        uiBlocked = true;

        if (currentActivity != null)
        {
            currentActivity.blockUI();
        }
    }

    /**
     * Free the blocked UI.
     */
    public static void freeUI(EIActivity currentActivity)
    {
        // Does nothing unless blocked, and it clears the block whichever object set it.
        if (uiBlocked)
        {
            uiBlockedObject = null;
            uiBlocked = false;

            if (currentActivity != null)
            {
                currentActivity.freeUI();
            }
        }
    }


    /**
     * Get the locale
     *
     * @return the locale, or the default locale if none is set
     */
    public static final Locale getLocale()
    {
        return locale == null ? Locale.getDefault() : locale;
    }

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs before onCreate, so crashes during onCreate can already be reported.
        initAcra();
    }

    private void initAcra()
    {
        try
        {
            ACRA.init(this);
            // Set after ACRA.init, so the new handler captures the default handler that is in
            // place at this point and passes crashes on to it.
            Thread.setDefaultUncaughtExceptionHandler(getUncaughtHandler());
        }
        catch (Exception e)
        {
            // A failure is only logged, and startup goes on.
            Log.e("Exception while initializing ACRA.");
            Log.e(e);
        }
    }

    /**
     * Clean caches.
     */
    public abstract void cleanCaches();

    /**
     * @return the locale
     */
    public abstract Locale getApplicationLocale();

    /**
     * create the ei preferences.
     *
     * @see EIPreferences
     */
    public abstract EIPreferences createPreferences();

    /**
     * Clean the downloaded files.
     */
    public void cleanDownloadProviderPath()
    {
        // A null path means the subclass has no download folder, so nothing is deleted.
        if (getFileDownloadedProviderPath() == null)
        {
            return;
        }

        Log.v("clean downloaded files");
        // Uses the static application context, which onCreate has already assigned before this
        // method is called.
        File logPath = new File(getResourcesContext().getFilesDir(), getFileDownloadedProviderPath());

        if (logPath.isDirectory())
        {
            // Deletes only the direct entries of the folder. A subfolder that is not empty stays,
            // because File.delete fails on it and the result is ignored.
            String[] children = logPath.list();

            if (children != null)
            {
                for (String aChildren : children)
                {
                    new File(logPath, aChildren).delete();
                }
            }
        }
    }

    /**
     * Returns the relative path, inside the files directory, of the downloaded files. These files are cleaned at each
     * application start.
     *
     * @return The relative path.
     */
    public abstract String getFileDownloadedProviderPath();

    /**
     * Create the preferences and clean the caches.
     */

    public void initSession()
    {
        SessionDiagnosisHelper.INSTANCE.addEventToHistory("EIApplication initSession has been called");
        // Preferences are created before cleanCaches runs.
        createPreferences();
        cleanCaches();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Assigned first so the steps below can reach the application through the static getters.
        eiApplication = this;

        EiSchedulers.INSTANCE.init();

        SessionDiagnosisHelper.INSTANCE.addInitSessionEvent("EIApplication onCreate()");

        initSession();
        CookieSyncManager.createInstance(this);

        locale = getApplicationLocale();

        cleanDownloadProviderPath();

        // Each call builds a new manager, so the instance registered below is not the one checked
        // here.
        if (getLifecycleComponentsManager() != null)
        {
            getLifecycleComponentsManager().registerCallbacks(this);
        }
    }

    @Nullable
    public LifecycleComponentsManager getLifecycleComponentsManager()
    {
        return new LifecycleComponentsManager();
    }

    public void registerCurrentActivity(EIActivity currentActivity)
    {
        this.currentActivity = currentActivity;
    }

    public void unregisterCurrentActivity(EIActivity activity)
    {
        // Clears only when the same activity unregisters, so a late call from an old activity
        // cannot remove a newer one.
        if (currentActivity == activity)
        {
            currentActivity = null;
        }
    }

    public EIActivity getCurrentActivity()
    {
        return currentActivity;
    }

    public DiagnosisHelperManager getDiagnosisHelperManager()
    {
        return new DiagnosisHelperManager();
    }

    public static EIApplication getApplication()
    {
        return eiApplication;
    }

    public static Context getResourcesContext()
    {
        return getApplication();
    }

    public static Object getUiBlockedObject()
    {
        return uiBlockedObject;
    }

    public static boolean isUiBlocked()
    {
        return uiBlocked;
    }

    /**
     * Start the timer allowing a detection of a transition to the background.
     */
    public void startDetectBackgroundTransitionTimer()
    {
        // Example: the timer is started when an activity leaves the screen. If another activity
        // calls stop within 2000 ms, wasInBackground stays false; otherwise the task sets it to
        // true.
        backgroundTransitionTimer = new Timer();
        backgroundTransitionTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                wasInBackground = true;
            }
        };

        backgroundTransitionTimer.schedule(backgroundTransitionTimerTask,
                ACTIVITY_TRANSITION_DURATION_MS);
    }

    /**
     * Stop the timer allowing a detection of a activity transition.
     */
    public void stopDetectBackgroundTransitionTimer()
    {
        // Null checks allow stop to be called before any start.
        if (backgroundTransitionTimerTask != null)
        {
            backgroundTransitionTimerTask.cancel();
        }

        if (backgroundTransitionTimer != null)
        {
            backgroundTransitionTimer.cancel();
        }

        wasInBackground = false;
    }

    public abstract EISessionManager getSessionManager();

    public Class<? extends EIActivity> getClientPermissionActivity()
    {
        return null;
    }

    public abstract void onPermissionDenied(FragmentManager supportFragmentManager, Permission permission);

    public abstract @NonNull
    String getLogcrashURL();

    public abstract String getLogcrashUsername();

    public String getLogcrashUserFullName()
    {
        return null;
    }


    public @NonNull
    String getLogcrashConfirmationMobileEnrollmentStatus()
    {
        // Fixed default of "1", which subclasses may override; the three methods below work the
        // same way.
        String returnString = "1";

        return returnString;
    }

    public @NonNull
    String getLogcrashIsUserAuthenticated()
    {
        String returnString = "1";

        return returnString;
    }

    public @NonNull
    String getLogcrashIsUserRoot()
    {
        String returnString = "1";

        return returnString;
    }

    public @NonNull
    String getLogcrashUserAuthenticationMode()
    {
        return "1";
    }

    public abstract String getLogcrashAppName();

    public String getLogcrashUserPreferences()
    {
        return null;
    }

    public final String getLogCrashVersion()
    {
        return LOGCRASH_VERSION;
    }

    public HashMap<String, String> getPinsForCertificatePinning()
    {
        // A null map makes getOkHttpClient choose the client without certificate pinning.
        return null;
    }

    public OkHttpClient updateClientWithInterceptors(OkHttpClient client)
    {
        return client;
    }

    public OkHttpClient getOkHttpClientWithCertificatePinning()
    {
        // Both client paths go through updateClientWithInterceptors, so a subclass can add
        // interceptors to either kind of client.
        return updateClientWithInterceptors(WebServiceClient.getClientWithCertificatePinning(getPinsForCertificatePinning()));
    }

    public OkHttpClient getOkHttpClientWithoutCertificatePinning()
    {
        return updateClientWithInterceptors(WebServiceClient.getClient());
    }

    public OkHttpClient getOkHttpClient()
    {
        // getPinsForCertificatePinning is called again inside
        // getOkHttpClientWithCertificatePinning.
        if (getPinsForCertificatePinning() != null)
        {
            return getOkHttpClientWithCertificatePinning();
        }
        else
        {
            return getOkHttpClientWithoutCertificatePinning();
        }
    }

    public EIUncaughtExceptionHandler getUncaughtHandler()
    {
        // Created once and reused, so the default handler is captured at the first call.
        if (eiUncaughtExceptionHandler == null)
        {
            eiUncaughtExceptionHandler = new EIUncaughtExceptionHandler();
        }
        return eiUncaughtExceptionHandler;
    }

    public class EIUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        private final Thread.UncaughtExceptionHandler defaultUEH;

        public EIUncaughtExceptionHandler()
        {
            // Stores the default handler that is current when this object is built, and later
            // delegates to it.
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            // Sends a silent ACRA report at error level, titled with the exception's canonical
            // class name and message. getCanonicalName yields null for anonymous classes, so the
            // title then starts with "null".
            AcraExtensionKt.handleSilentException(ACRA.getErrorReporter(), throwable, Loglevel.ERROR, throwable.getClass().getCanonicalName() + " : " + throwable.getMessage());

            // pass the exception on to the previous default handler
            defaultUEH.uncaughtException(thread, throwable);
        }
    }
}
