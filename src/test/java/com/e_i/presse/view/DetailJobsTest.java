package com.e_i.presse.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.AppTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    private ActivityController<? extends Activity> controller;

    @BeforeClass
    public static void startBackend() {
        AppTestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        AppTestSupport.endProcess();
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View cellOf(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView && v.isShown()) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private static String html(Activity a) {
        android.webkit.WebView w = webView(a.getWindow().getDecorView());
        if (w == null) return null;
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = org.robolectric.Shadows.shadowOf(w).getLastLoadDataWithBaseURL();
        return d == null ? null : d.data;
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        controller = AppTestSupport.launch();
        Activity activity = controller.get();
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains("Vidéo : l'ASNL reprend l'entraînement au stade Marcel-Picot"), 30000);
        RecyclerView rv = null;
        System.out.println("FRONT " + AppTestSupport.visibleTexts(activity));
        View cell = cellOf(activity, "Tour de France : Nancy ville départ d'une étape en 2026");
        System.out.println("CELL " + cell);
        if (cell != null) {
            cell.performClick();
            AppTestSupport.idleUntil(() -> false, 8000);
            System.out.println("DETAIL " + AppTestSupport.visibleTexts(activity));
            System.out.println("HTML " + html(activity));
        }
    }
}
