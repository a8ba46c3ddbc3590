package com.e_i.presse.view;

import static com.e_i.presse.AppTestSupport.find;
import static com.e_i.presse.AppTestSupport.cellOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.e_i.presse.view.pdfreader.PdfFormatReaderFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest extends AppTestBase {

    @After
    public void closeScreensAndDeleteDownloads() throws Exception {
        // the kiosk's download helper is an object that outlives the application too: close the screens that observe it
        if (controller != null) controller.pause().stop().destroy();
        // and the editions stored as downloaded live in a store shared by the tests' applications
        if (downloaded() != null) BaseApplication.getApplication().getNewsPaperRepository().deleteDownloadProducts(new java.util.ArrayList<>(downloaded()));
    }

    private static org.robolectric.android.controller.ActivityController<? extends Activity> controller;

    /** Kiosk tab, as the bottom bar shows it, with the catalogue loaded from gjnu/listproducts2. */
    private static Activity openKiosk() throws Exception {
        controller = AppTestSupport.launch();
        Activity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).findViewById(R.id.kiosk).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains("Nancy"), 10000));
        return activity;
    }

    private static List<DownloadedProductBase> downloaded() {
        return BaseApplication.getApplication().getNewsPaperRepository().getDownloadedProductsValue();
    }

    /** Scrolls the catalogue to the supplements and taps the cover of the free "Le mag sport" edition. */
    static void downloadSportEdition(Activity activity) {
        RecyclerView catalog = activity.findViewById(R.id.catalog_recyclerview);
        catalog.scrollToPosition(catalog.getAdapter().getItemCount() - 1);
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Le mag sport") != null, 3000));
        cellOf(activity, "Le mag sport").findViewById(R.id.edition_imageview).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> downloaded() != null && !downloaded().isEmpty(), 15000));
        // the cover then shows the edition as downloaded
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Le mag sport").findViewById(R.id.iv_read_corner).isShown()
                && !com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.isProductDownloading(), 5000));
    }

    @Test
    public void kioskTabListsTheDatedEditionsAndDownloadsOne() throws Exception {
        Activity activity = openKiosk();
        List<String> texts = AppTestSupport.visibleTexts(activity);
        assertTrue(texts.containsAll(List.of("Catalogue", "Le quotidien", "Nancy", "Metz", "Épinal")));

        downloadSportEdition(activity);
        DownloadedProductBase product = downloaded().get(0);
        assertTrue(product instanceof DownloadedEvdarixProduct);
        assertEquals("SPT", product.getEdition().getCode());
        File folder = new File(product.filePath);
        assertTrue(folder.getPath().startsWith(BaseApplication.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getPath()));
        assertTrue(new File(folder, "manifest.xml").isFile());
        assertTrue(new File(folder, "SPT-" + folder.getName().substring(12) + "/page2.pdf").isFile());
    }

    @Test
    public void libraryListsTheDownloadedEditionAndDeletesIt() throws Exception {
        Activity activity = openKiosk();
        downloadSportEdition(activity);
        File folder = new File(downloaded().get(0).filePath);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppTestSupport.idleUntil(() -> false, 1000);
        View library = libraryPage(activity);
        assertNotNull(find(library, "Le mag sport"));

        library.findViewById(R.id.modify_button).performClick();
        AppTestSupport.idleUntil(() -> false, 1000);
        cellOf(activity, "Le mag sport").findViewById(R.id.edition_imageview).performClick();
        AppTestSupport.idleUntil(() -> false, 500);
        View modification = (View) activity.findViewById(R.id.close_imageview).getParent();
        modification.findViewById(R.id.modify_button).performClick();
        AppTestSupport.idleUntil(() -> false, 500);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> downloaded().isEmpty(), 5000));
        assertFalse(folder.exists());
        // the page, made anew, no longer lists it, and its count is not the one-edition text
        assertTrue(AppTestSupport.idleUntil(() -> find(libraryPage(activity), "Le mag sport") == null, 3000));
        assertFalse(((TextView) libraryPage(activity).findViewById(R.id.number_of_item_textview)).getText().toString().startsWith("1 édition"));
    }

    /** The steps of the downloads that the kiosk's download helper tells its listeners from now on, in their order. */
    private static List<com.e_i.presse.helpers.datededitiondownload.DownloadProduct<?>> recordDownloadSteps() {
        List<com.e_i.presse.helpers.datededitiondownload.DownloadProduct<?>> steps = new java.util.ArrayList<>();
        com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.addListener(new com.e_i.presse.helpers.kiosk.KioskDownloadHelper.Listener() {
            @Override
            public void productIsDownloading(com.e_i.presse.helpers.datededitiondownload.DownloadProduct<?> product) { steps.add(product); }

            @Override
            public void productDownloadCancelled() {}
        });
        return steps;
    }

    /** The library page on the activity's screen (the parent of its count line). */
    private static View libraryPage(Activity activity) {
        return (View) activity.findViewById(R.id.number_of_item_textview).getParent();
    }

    /** The edition found only in the PDF format downloads page by page through the WS_GJNU_Package services and opens in the PDF format reader. */
    @Test
    public void pdfOnlyEditionDownloadsPageByPageAndOpensInThePdfReader() throws Exception {
        Activity activity = openKiosk();
        RecyclerView catalog = activity.findViewById(R.id.catalog_recyclerview);
        catalog.scrollToPosition(catalog.getAdapter().getItemCount() - 1);
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Le mag patrimoine") != null, 3000));
        cellOf(activity, "Le mag patrimoine").findViewById(R.id.edition_imageview).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> downloaded() != null && !downloaded().isEmpty()
                && !com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.isProductDownloading(), 15000));
        DownloadedPdfProduct product = (DownloadedPdfProduct) downloaded().get(0);
        assertEquals("PAT", product.getEdition().getCode());
        assertTrue(product.isComplete);
        for (String file : List.of("full1.png", "page1.png", "page1.pdf", "full3.png", "page3.png", "page3.pdf"))
            assertTrue(file, new File(product.filePath, file).isFile());
        // the stand-in recorded the download's trace, then its end
        assertTrue(AppTestSupport.idleUntil(() -> "ended".equals(AppTestSupport.backend().traces().get(product.trackingKey)), 5000));
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Le mag patrimoine").findViewById(R.id.iv_read_corner).isShown(), 5000));

        cellOf(activity, "Le mag patrimoine").findViewById(R.id.edition_imageview).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), PdfFormatReaderFragment.class) != null, 5000));
        View reader = AppTestSupport.fragmentOf(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), PdfFormatReaderFragment.class).getView();
        assertNotNull(find(reader, "Le mag patrimoine (" + new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.FRANCE).format(product.getPublicationDate()) + ")"));
        androidx.viewpager.widget.ViewPager pages = reader.findViewById(R.id.full_pages_viewpager);
        androidx.viewpager.widget.ViewPager gallery = reader.findViewById(R.id.gallery_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, gallery.getAdapter().getCount());
        reader.findViewById(R.id.next_page_imagebutton).performClick();
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(1, gallery.getCurrentItem());
    }

    /** The cover, when its download ends while the edition unpacks, does not hide the end of the download: the edition is stored and the next one may start. */
    @Test
    public void coverEndingWhileTheEditionUnpacksDoesNotHideTheDownloadsEnd() throws Exception {
        openKiosk();
        java.util.concurrent.CountDownLatch coverSent = new java.util.concurrent.CountDownLatch(1), unpackHeld = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer covers = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        covers.createContext("/", exchange -> {
            try { coverSent.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("cover".getBytes());
            exchange.close();
        });
        covers.start();
        try {
            String key = "SPT-" + java.time.LocalDate.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            com.e_i.presse.businessmodel.newspaper.DatedEdition sport = new com.e_i.presse.businessmodel.newspaper.DatedEdition(new java.util.Date(), null, new java.util.Date(),
                    "http://www.presse.test:" + covers.getAddress().getPort() + "/couverture.png", new com.e_i.presse.businessmodel.newspaper.Universe("SUPPLEMENTS", "Suppléments"),
                    new com.e_i.presse.businessmodel.newspaper.Edition("SPT", "Le mag sport"), null,
                    new com.e_i.presse.businessmodel.newspaper.FormatEvdarix(false, true, AppTestSupport.backend().rootUrl() + "/kiosque/" + key + "/evdarix.tar.gz", ""));
            List<com.e_i.presse.helpers.datededitiondownload.DownloadProduct<?>> steps = recordDownloadSteps();
            java.util.concurrent.Executor diskIO = BaseApplication.getApplication().getAppExecutors().diskIO;
            diskIO.execute(() -> { try { unpackHeld.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } });
            com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.downloadProductInEvdarixFormat(sport, false);
            // the archive is downloaded, its unpack waits
            assertTrue(AppTestSupport.idleUntil(() -> steps.stream().anyMatch(step -> step.status == com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus.UNPACKING), 10000));
            // the cover ends, and the main thread has not yet told it when the unpack ends
            coverSent.countDown();
            Thread.sleep(1000);
            unpackHeld.countDown();
            java.util.concurrent.CountDownLatch unpacked = new java.util.concurrent.CountDownLatch(1);
            diskIO.execute(unpacked::countDown);
            assertTrue(unpacked.await(10, java.util.concurrent.TimeUnit.SECONDS));
            assertTrue(AppTestSupport.idleUntil(() -> downloaded() != null && !downloaded().isEmpty()
                    && !com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.isProductDownloading(), 5000));
            assertEquals("SPT", downloaded().get(0).getEdition().getCode());
        } finally {
            covers.stop(0);
        }
    }

    /** A restricted edition is not downloaded for a reader without a subscription: its cover leads to the offers, and the PDF services refuse its download. */
    @Test
    public void restrictedEditionLeadsToTheOffersAndItsDownloadIsRefused() throws Exception {
        Activity activity = openKiosk();
        // for the reader, the restricted edition's cover leads to the offers instead of a download
        cellOf(activity, "Nancy").findViewById(R.id.edition_imageview).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), com.e_i.presse.view.purchase.InAppPurchaseFragment.class) != null, 5000));
        assertFalse(com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.isProductDownloading());
        activity.onBackPressed();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), com.e_i.presse.view.kiosk.catalog.CatalogFragment.class) != null, 5000));

        // a download asked for an edition listed as allowed before a subscription ended: the start trace is refused and nothing is stored
        String key = "NAN-" + java.time.LocalDate.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        com.e_i.presse.businessmodel.newspaper.DatedEdition nancy = new com.e_i.presse.businessmodel.newspaper.DatedEdition(new java.util.Date(), null, null, null,
                new com.e_i.presse.businessmodel.newspaper.Universe("QUOTIDIEN", "Le quotidien"), new com.e_i.presse.businessmodel.newspaper.Edition("NAN", "Nancy"),
                new com.e_i.presse.businessmodel.newspaper.FormatPdf(true, true, key, 0, 16000, null, ""), null);
        List<com.e_i.presse.helpers.datededitiondownload.DownloadProduct<?>> steps = recordDownloadSteps();
        com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.downloadProductInPdfFormat(nancy);
        assertTrue(AppTestSupport.idleUntil(() -> !steps.isEmpty() && steps.get(steps.size() - 1).status == com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus.ERROR, 10000));
        assertFalse(com.e_i.presse.helpers.kiosk.KioskDownloadHelper.INSTANCE.isProductDownloading());
        assertTrue(downloaded().isEmpty());
    }
}
