package com.e_i.presse;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this host (README): the backend stand-in, then the manifest's launcher activity with
 * BaseApplication under Robolectric; leaves the onboarding that a first start opens by its "skip" step, then prints
 * what the home screen shows, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startBackend() {
        AppTestSupport.backend();
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppTestSupport.launchPastOnboarding();
        AppTestSupport.idleUntil(() -> false, 3000);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : AppTestSupport.visibleTexts(activity)) {
            System.out.println(text);
        }
    }
}
