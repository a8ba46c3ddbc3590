/*
 * Looks up the device advertising id on a background executor and hands it to three consumers, the
 * analytics helper and two SessionData slots, each only when the matching flags in the session's
 * UserAuthorisation allow it. When ad tracking is limited, no authorisation is loaded, or the
 * lookup throws, all three are set to null instead.
 */
package com.e_i.presse.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.UserAuthorisation;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdUtils {

    public static void updateUserAdId() {
        BaseApplication application = BaseApplication.getApplication();

        // Convenience overload that takes the context and executors from the running application.
        updateUserAdId(application.getBaseContext(), application.getAppExecutors());
    }

    public static void updateUserAdId(@NonNull final Context context, @NonNull AppExecutors appExecutors) {

        // getAdvertisingIdInfo blocks and may not be called on the main thread, so the lookup runs
        // on the paging executor.
        appExecutors.pagingThread.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {

                        UserAuthorisation authorisation = SessionData.getUserAuthorisation();
                        if (authorisation != null) {
                            boolean isAdIdAuthorised = authorisation.isWeboramaAuthorised();
                            AnalyticsHelper.setUserAdId(isAdIdAuthorised ? adInfo.getId() : null);

                            boolean isGoogleAuthorised =
                                    authorisation.isSmartAuthorised() && authorisation.isGoogleAdsAuthorised();
                            SessionData.setUserAdIdForSmart(isGoogleAuthorised ? adInfo.getId() : null);

                            boolean isDigitekaAuthorised = authorisation.isDigitekaAuthorised();
                            SessionData.setUserAdIdforDigiteka(isDigitekaAuthorised ? adInfo.getId() : null);
                        }
                        else {
                            resetAdId();
                        }
                    }
                    else {
                        resetAdId();
                    }
                } catch (Throwable e) {
                    resetAdId();
                }
            }
        });
    }

    private static void resetAdId() {
        AnalyticsHelper.setUserAdId(null);
        SessionData.setUserAdIdForSmart(null);
        SessionData.setUserAdIdforDigiteka(null);
    }
}
