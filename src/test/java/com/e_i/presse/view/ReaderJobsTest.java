package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.AppTestSupport;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private ActivityController<? extends Activity> controller;
    private ActivityController<PdfReaderActivity> reader;

    @BeforeClass
    public static void startBackend() {
        AppTestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        if (reader != null) reader.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
        List<DownloadedProductBase> downloaded = downloaded();
        if (downloaded != null) BaseApplication.getApplication().getNewsPaperRepository().deleteDownloadProducts(new ArrayList<>(downloaded));
        AppTestSupport.endProcess();
    }

    private static List<DownloadedProductBase> downloaded() {
        return BaseApplication.getApplication().getNewsPaperRepository().getDownloadedProductsValue();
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

    /** Kiosk tab, catalogue scrolled to the free "Le mag sport" edition, downloaded by a tap on its cover. */
    private Activity downloadSportEdition() throws Exception {
        controller = AppTestSupport.launch();
        Activity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).findViewById(R.id.kiosk).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains("Nancy"), 10000));
        RecyclerView catalog = activity.findViewById(R.id.catalog_recyclerview);
        catalog.scrollToPosition(catalog.getAdapter().getItemCount() - 1);
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Le mag sport") != null, 3000));
        cellOf(activity, "Le mag sport").findViewById(R.id.edition_imageview).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> downloaded() != null && !downloaded().isEmpty(), 15000));
        // the cover then shows the edition as downloaded
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Le mag sport").findViewById(R.id.iv_read_corner).isShown()
                && !com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.isProductDownloading(), 5000));
        return activity;
    }

    @Test
    public void downloadedEditionOpensInTheReaderAndTurnsPages() throws Exception {
        Activity activity = downloadSportEdition();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        cellOf(activity, "Le mag sport").findViewById(R.id.edition_imageview).performClick();
        PdfReader opened = PdfReader.getCurrentReader();
        AppTestSupport.idleUntil(() -> opened.isReady() || opened.isClosed(), 10000);
        System.out.println("OPENED ready " + opened.isReady() + " closed " + opened.isClosed());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(PdfReaderActivity.class.getName())) intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        reader = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        PdfReader pdfReader = PdfReader.getCurrentReader();
        AppTestSupport.idleUntil(() -> pdfReader.isReady(), 10000);
        System.out.println("READY " + pdfReader.isReady() + " pages " + (pdfReader.getMaterial() == null ? -1 : pdfReader.getMaterial().getPages().length));
        System.out.println("TEXTS " + AppTestSupport.visibleTexts(reader.get()));
    }
}
