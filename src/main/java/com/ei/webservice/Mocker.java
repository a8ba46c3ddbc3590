/*
 * Simulates a web service call without the network. The service is marked as started, and after a
 * one-second Timer delay a bundled asset under mock/ is parsed as the response and the service is
 * finished. mockMainServiceCall first applies the main-service flags, then uses reflection to
 * store the service as the mainWebService of the screen's EICommonImpl.
 */
package com.ei.webservice;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.InputSource;

public class Mocker {
    /**
     * Delay in milliseconds before the canned response is parsed.
     */
    private static final long mockedCallDuration = 1000;

    public static void mockMainServiceCall(final EICommonInterface eici, int wsFlags, final WebService webService, final String result) {
        try {
            eici.handleMainWSFlags(webService, wsFlags);

            // Reads the private commonImpl field declared on EIFragment or, for any other object,
            // on EIActivity; if the field is missing, getDeclaredField throws and the exception is
            // logged.
            Class<?> commonClass = (eici instanceof EIFragment) ? EIFragment.class : EIActivity.class;
            Field commonImplField = commonClass.getDeclaredField("commonImpl");
            commonImplField.setAccessible(true);
            EICommonImpl commonImpl = (EICommonImpl) commonImplField.get(eici);

            Field mainWebServiceField = EICommonImpl.class.getDeclaredField("mainWebService");
            mainWebServiceField.setAccessible(true);
            mainWebServiceField.set(commonImpl, webService);

            mockServiceCall(webService, result);
        } catch (Exception ex) {
            Log.e(ex);
        }
    }

    public static void mockServiceCall(final WebService webService, final String result) {
        try {
            webService.mockStart();
            webService.serviceStarted();
        } catch (Exception ex) {
            Log.e(ex);
        }

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BufferedInputStream resultFile = null;
                try {
                    resultFile = new BufferedInputStream(EIApplication.getResourcesContext().getAssets().open("mock/" + result));
                } catch (IOException e) {
                    Log.e(e);
                }
                InputSource in = new InputSource(resultFile);
                in.setEncoding("UTF-8");
                webService.serviceFinished(!webService.parseResponse(in));
            }
        }, mockedCallDuration);
    }
}
