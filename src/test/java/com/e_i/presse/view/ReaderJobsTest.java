package com.e_i.presse.view;

import static com.e_i.presse.AppTestSupport.find;
import static com.e_i.presse.AppTestSupport.cellOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.view.kiosk.catalog.CatalogFragment;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.ui.scrolldown.ScrollDownButton;
import com.evdarix.lib.pdfreader.ui.brightcove.BrightCoveActivity;
import com.evdarix.lib.pdfreader.ui.articles.SummaryView;
import com.evdarix.lib.pdfreader.ui.pager.PagerView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest extends AppTestBase {

    private ActivityController<? extends Activity> controller;
    private ActivityController<PdfReaderActivity> reader;
    private ActivityController<BrightCoveActivity> player;

    @After
    public void closeScreensAndDeleteDownloads() throws Exception {
        if (player != null) player.pause().stop().destroy();
        if (reader != null) reader.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
        List<DownloadedProductBase> downloaded = downloaded();
        if (downloaded != null) BaseApplication.getApplication().getNewsPaperRepository().deleteDownloadProducts(new ArrayList<>(downloaded));
    }

    private static List<DownloadedProductBase> downloaded() {
        return BaseApplication.getApplication().getNewsPaperRepository().getDownloadedProductsValue();
    }

    /** Kiosk tab, catalogue scrolled to the free "Le mag sport" edition, downloaded by a tap on its cover. */
    private Activity downloadSportEdition() throws Exception {
        controller = AppTestSupport.launch();
        Activity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).findViewById(R.id.kiosk).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains("Nancy"), 10000));
        KioskJobsTest.downloadSportEdition(activity);
        return activity;
    }

    private static <T extends View> List<T> viewsOf(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) viewsOf(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : viewsOf(view, TextView.class, new ArrayList<>())) texts.add(text.getText().toString());
        return texts;
    }

    /** A second tap on the downloaded cover opens the edition in the reader, shown once its pager is laid out. */
    private PdfReaderActivity openReader(Activity activity) {
        cellOf(activity, "Le mag sport").findViewById(R.id.edition_imageview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !PdfReaderActivity.class.getName().equals(intent.getComponent().getClassName())) intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        reader = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        PdfReaderActivity screen = reader.get();
        assertTrue(AppTestSupport.idleUntil(() -> screen.getReaderView() != null && !viewsOf(screen.getReaderView(), PagerView.class, new ArrayList<>()).isEmpty(), 10000));
        return screen;
    }

    @Test
    public void downloadedEditionOpensInTheReaderAndTurnsPages() throws Exception {
        Activity activity = downloadSportEdition();
        PdfReaderActivity screen = openReader(activity);

        // the licence of the reader is not valid for this application: its dialog stays over the reader
        android.app.AlertDialog licence = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        assertEquals("evdaRix PDFReader SDK", shadowOf(licence).getTitle().toString());

        // under it, the reader shows the edition's two pages, each page's image loaded
        PagerView pager = viewsOf(screen.getReaderView(), PagerView.class, new ArrayList<>()).get(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(AppTestSupport.idleUntil(() -> pager.getCurrentZoomView() != null
                && pager.getCurrentZoomView().getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000));
        assertEquals(0, screen.getCurrentPage().getIndex());
        assertEquals("1", screen.getCurrentPage().getSubtitle());

        // turning the page
        pager.setCurrentItem(1, false);
        AppTestSupport.idleUntil(() -> screen.getReaderView().getCurrentPageIndex() == 1, 3000);
        assertEquals(1, screen.getCurrentPage().getIndex());
        assertEquals("2", screen.getCurrentPage().getSubtitle());

        // back on the front page, its link box to page 2 (at the foot of the page) turns to it
        pager.setCurrentItem(0, false);
        AppTestSupport.idleUntil(() -> screen.getReaderView().getCurrentPageIndex() == 0, 3000);
        ReaderView view = screen.getReaderView();
        float pageHeight = Math.min(view.getHeight(), view.getWidth() * 842f / 595f);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f + pageHeight * (750f / 842f - 0.5f));
        assertTrue(AppTestSupport.idleUntil(() -> screen.getReaderView().getCurrentPageIndex() == 1, 3000));

        // measured at a new size (the screen turned), the reader keeps one scroll-down button
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY));
        assertEquals(1, viewsOf(view, ScrollDownButton.class, new ArrayList<>()).size());

        // the edition's article list
        List<String> articles = textsOf(viewsOf(screen.getReaderView(), SummaryView.class, new ArrayList<>()).get(0));
        assertTrue(articles.containsAll(List.of("L'AS Nancy-Lorraine s'impose à Marcel-Picot", "Le Tour de Lorraine passe par Épinal")));
    }

    private static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void brightcoveBoxTappedOnThePagePlaysItsVideoOnTheBrightcovePlayer() throws Exception {
        PdfReaderActivity screen = openReader(downloadSportEdition());
        PagerView pager = viewsOf(screen.getReaderView(), PagerView.class, new ArrayList<>()).get(0);
        assertTrue(AppTestSupport.idleUntil(() -> pager.getCurrentZoomView() != null && pager.getCurrentZoomView().getWidth() > 0, 10000));
        // the licence dialog is modal: a user cannot reach the page under it; the tap is handed to the reader's view itself,
        // on the video box that covers the middle of the front page
        ReaderView view = screen.getReaderView();
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrightCoveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cle-brightcove-lemagsport", intent.getStringExtra("EXTRA_API_KEY"));
        assertEquals("6312874021112", intent.getStringExtra("EXTRA_VIDEO_ID"));

        // the player asks the Brightcove catalogue for the video, which has nothing to serve here: the screen stays, empty
        player = Robolectric.buildActivity(BrightCoveActivity.class, intent).setup();
        assertTrue(player.get().findViewById(com.evdarix.lib.pdfreader.R.id.brightcove_video_view) instanceof BrightcoveExoPlayerVideoView);
        assertTrue(AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("BrightCoveActivity").stream()
                .anyMatch(log -> log.msg.startsWith("Error during Brightcove video load") && log.msg.contains("6312874021112")), 5000));
        assertFalse(player.get().isFinishing());

        // once the licence dialog's button closes the reader, taps on the page start nothing
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.idleUntil(screen::isFinishing, 5000));
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void favouriteEditionChosenInTheListIsStoredAndFollowedByTheCatalogue() throws Exception {
        controller = AppTestSupport.launch();
        Activity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).findViewById(R.id.kiosk).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains("Nancy"), 10000));
        // the catalogue's "modify" button over the favourite edition
        View modify = activity.findViewById(R.id.catalog_recyclerview).findViewById(R.id.modify_button);
        if (modify != null && modify.isShown()) modify.performClick();
        else ((com.e_i.presse.view.home.MainActivity) activity).userHasClickedOnModifyButton(null);
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.favorite_edition_recyclerview) != null
                && cellOf(activity, "Metz") != null && cellOf(activity, "Metz").getParent() == activity.findViewById(R.id.favorite_edition_recyclerview), 10000));
        assertTrue(textsOf(activity.findViewById(R.id.favorite_edition_recyclerview)).containsAll(List.of("MEURTHE-ET-MOSELLE", "Nancy", "MOSELLE", "Metz", "VOSGES", "Épinal")));

        cellOf(activity, "Metz").performClick();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.favorite_edition_recyclerview) == null
                || !activity.findViewById(R.id.favorite_edition_recyclerview).isShown(), 5000));
        assertEquals("MET", BaseApplication.getApplication().getFavoriteEditionRepository().getFavoriteEditionValue().getCode());
        // the catalogue asks again for the editions with the favourite, which the stand-in answers as its highlight
        CatalogFragment catalog = AppTestSupport.fragmentOf(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), CatalogFragment.class);
        java.lang.reflect.Field field = CatalogFragment.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        Object model = field.get(catalog);
        java.lang.reflect.Method favorite = model.getClass().getMethod("getFavoriteEditionCode");
        favorite.setAccessible(true);
        assertTrue(AppTestSupport.idleUntil(() -> {
            try { return "MET".equals(favorite.invoke(model)); } catch (Exception e) { throw new IllegalStateException(e); }
        }, 10000));
    }
}
