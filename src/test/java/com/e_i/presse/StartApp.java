package com.e_i.presse;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this host (README): the backend stand-in, then the manifest's launcher activity with
 * BaseApplication under Robolectric; prints what the first screen shows, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startBackend() {
        AppTestSupport.backend();
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppTestSupport.launch().get();
        AppTestSupport.idleUntil(() -> false, 3000);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : AppTestSupport.visibleTexts(activity)) {
            System.out.println(text);
        }
    }
}
