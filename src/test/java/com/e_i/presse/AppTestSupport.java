package com.e_i.presse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app as its host does here: the backend stand-in on this machine, the manifest's launcher activity. */
public final class AppTestSupport {

    private static BackendServer backend;
    // the activities launch() started, destroyed at the end of the test's process
    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once per JVM on a free loopback port and points the app's setting at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty(ApplicationData.BACKEND_URL_PROPERTY, backend.rootUrl());
        }
        return backend;
    }

    /** Launches the activity that the manifest names for MAIN/LAUNCHER, as the device's launcher does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent);
        launched.add(controller);
        controller.setup();
        idleUntil(() -> false, 1500);
        return controller;
    }

    /**
     * Launches the app as a first start does, then leaves the onboarding that the app opens over MainActivity by its
     * "skip" step, as a person would; returns MainActivity.
     */
    public static Activity launchPastOnboarding() throws Exception {
        Activity main = launch().get();
        Intent[] onboarding = new Intent[1];
        idleUntil(() -> {
            Intent started;
            while ((started = shadowOf(main).getNextStartedActivity()) != null) {
                if (started.getComponent().getClassName().endsWith("OnBoardingActivity")) onboarding[0] = started;
            }
            return onboarding[0] != null;
        }, 10000);
        if (onboarding[0] != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(onboarding[0].getComponent().getClassName()).asSubclass(Activity.class), onboarding[0]);
            launched.add(controller);
            Activity screen = controller.setup().get();
            idleUntil(() -> screen.findViewById(R.id.ignore_step_text) != null && screen.findViewById(R.id.ignore_step_text).isShown(), 10000);
            screen.findViewById(R.id.ignore_step_text).performClick();
            idleUntil(() -> false, 1000);
            controller.pause().stop().destroy();
        }
        return main;
    }

    /** The controller that launched the activity, which makes it again as a turn of the screen does. */
    public static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : launched) if (controller.get() == activity) return controller;
        return null;
    }

    /**
     * Robolectric runs the tests of a JVM in one class loader: after a test, clears the process-wide singletons that
     * the next test's application (a new process of the app) starts without.
     */
    public static void endProcess() throws Exception {
        for (ActivityController<? extends Activity> controller : launched) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
        forgetPicasso();
        // the consent stand-in's singleton, whose user status lives in memory only
        java.lang.reflect.Field didomi = io.didomi.sdk.Didomi.class.getDeclaredField("instance");
        didomi.setAccessible(true);
        didomi.set(null, null);
        // the Play Store stand-in's store account, of a new device
        com.android.billingclient.api.StoreCatalogue.forgetPurchases();
        // the session cookies, the preferences the framework keeps in a static, the session's login state
        com.ei.utils.EiCookieManager.INSTANCE.removeAllCookies();
        com.ei.preferences.ReEIPreferences.clearSharedPreferences();
        SessionData.setIsUserAuthenticated(false);
    }

    /** Runs the main looper, letting the background threads and the backend answer, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The texts a person sees on the screen, top to bottom then left to right. */
    public static List<String> visibleTexts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        views.sort((a, b) -> {
            int[] pa = new int[2];
            int[] pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
        });
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString().trim());
        }
        return texts;
    }

    /** BaseApplication.onCreate sets Picasso's singleton, which outlives the application of each test. */
    public static void forgetPicasso() throws Exception {
        java.lang.reflect.Field singleton = Class.forName("com.squareup.picasso.Picasso").getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** The first shown text view below the view whose text is the given text, or null. */
    public static TextView find(View view, String text) {
        if (view == null || !view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The cell of a list (the child of its RecyclerView) on the activity's screen that holds the text, or null. */
    public static View cellOf(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The first fragment of the class that is shown (added, with its view) in the fragment tree under the manager, or null. */
    public static <T extends androidx.fragment.app.Fragment> T fragmentOf(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) return type.cast(fragment);
            T child = fragment.isAdded() ? fragmentOf(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static void collect(View view, List<TextView> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
