package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreCatalogue;
import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.view.connection.ConnectionFragment;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.menu.BurgerMenuFragment;
import com.e_i.presse.view.purchase.InAppPurchaseFragment;
import com.e_i.presse.view.purchase.InAppPurchaseHelpFragment;
import com.e_i.presse.view.purchase.InAppPurchaseRestorationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The offers with the store's prices (Play Billing's stand-in takes no payment), the account after a purchase, restoration and help. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest extends AppTestBase {

    @Test
    public void theOffersShowTheirPricesAndChoosingOneEndsUnpaid() throws Exception {
        MainActivity activity = (MainActivity) AppTestSupport.launchPastOnboarding();
        View offers = openOffers(activity);
        assertEquals("Abonnez-vous", ((TextView) offers.findViewById(R.id.subscription_title_textview)).getText().toString());
        assertNotNull(AppTestSupport.cellOf(activity, "puis 9,99 € par mois"));

        AppTestSupport.cellOf(activity, "79,99 € la première année").performClick();
        offers.findViewById(R.id.subscribe_button).performClick();

        // the store's flow took no payment: the screen is usable again, with no order
        assertTrue(AppTestSupport.idleUntil(() -> offers.findViewById(R.id.subscribe_button).isEnabled(), 5000));
        assertEquals(View.GONE, offers.findViewById(R.id.loading_view).getVisibility());
        assertNotNull(AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseFragment.class));
        assertNull(storedOrder());
    }

    @Test
    public void aPurchaseFollowsTheReaderToTheAccountCreatedAfterIt() throws Exception {
        MainActivity activity = (MainActivity) AppTestSupport.launchPastOnboarding();
        View offers = openOffers(activity);
        offers.findViewById(R.id.subscribe_button).performClick();
        // the test plays the Play Store of a paying device: its store account holds the purchase, handed to the app
        // while the flow is open; the backend answers before the app's main thread reaches the end of the stand-in's flow
        Purchase bought = purchase("jeton-achat-1");
        StoreCatalogue.hold(bought);
        BaseApplication.getApplication().getBillingHelper().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        awaitAnswersWithoutRunningTheMainThread();

        // gbel/handlepurchase validates it: the order is stored, and the account step follows
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.create_account_button) != null, 5000));
        assertEquals("lorraine_info_mensuel", storedOrder().getProductName());
        activity.findViewById(R.id.create_account_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class) != null, 5000));
        View screen = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class).getView();
        // the screen opens on the account creation
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.account_creation_radiobutton)).isChecked());

        AccountJobsTest.createAccount(screen, R.id.men_radiobutton, "Bernard", "Luc", "luc.bernard@example.fr", "Toul2024!");

        // the app hands the store's purchase again, for the new account: it is the subscriber, and the screen closes
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class) == null, 8000));
        assertEquals("luc.bernard", BaseApplication.getApplication().getUserRepository().getCurrentUserValue().getUsername());
        assertEquals("luc.bernard@example.fr", BaseApplication.getApplication().getUserRepository().getUserEmailStorage());
        assertTrue(AppTestSupport.idleUntil(() -> BaseApplication.getApplication().getUserCapabilitiesHelper().handleAsSubscriber(), 5000));
    }

    @Test
    public void restoringFindsNoPurchase() throws Exception {
        MainActivity activity = (MainActivity) AppTestSupport.launchPastOnboarding();
        openMenu(activity).findViewById(R.id.settings_zone).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.in_app_textview) != null, 5000));
        activity.findViewById(R.id.in_app_textview).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseRestorationFragment.class) != null
                && activity.findViewById(R.id.in_app_purchase_restoration_button) != null, 5000));
        View screen = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseRestorationFragment.class).getView();
        assertTrue(screen.findViewById(R.id.purchasenone_textview).isShown());

        screen.findViewById(R.id.in_app_purchase_restoration_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals(activity.getString(R.string.inapp_message_playstore_nopurchase_issue),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_textview)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
        assertTrue(screen.findViewById(R.id.in_app_purchase_restoration_button).isEnabled());
    }

    @Test
    public void anEssentialSubscriberGetsHelpToChangeOffer() throws Exception {
        backend.makeEssentialSubscriber("jean.dupont@example.fr");
        MainActivity activity = (MainActivity) AppTestSupport.launchPastOnboarding();
        AccountJobsTest.openConnectionScreen(activity);
        AccountJobsTest.logIn(AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class), "jean.dupont@example.fr", "Lorraine54!");
        assertTrue(AppTestSupport.idleUntil(() -> BaseApplication.getApplication().getUserCapabilitiesHelper().handleHasEssential()
                && AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class) == null, 8000));

        // the menu's "S'abonner" leads an essential subscriber to the help to change offer
        openMenu(activity).findViewById(R.id.subscribe_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseHelpFragment.class) != null
                && activity.findViewById(R.id.help_webview) != null, 5000));
        WebView help = activity.findViewById(R.id.help_webview);
        assertEquals(ApplicationData.getWebsiteBaseUrl() + "/app/abonnes-essentiel-android", shadowOf(help).getLastLoadedUrl());
        // the page's phone number opens the dialer
        assertTrue(MoreJobsTest.fetch(shadowOf(help).getLastLoadedUrl()).contains("href=\"tel:0383000000\""));
        shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "tel:0383000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0383000000", dial.getDataString());
    }

    /** Opens the burger menu; returns its view. */
    private static View openMenu(MainActivity activity) {
        if (AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class) == null) activity.findViewById(R.id.menu).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class) != null
                && AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class).getView().findViewById(R.id.subscribe_button) != null, 5000));
        return AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class).getView();
    }

    /** Opens the offers by the menu's "S'abonner" and waits for them; returns the offers screen's view. */
    private static View openOffers(MainActivity activity) {
        openMenu(activity).findViewById(R.id.subscribe_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseFragment.class) != null
                && AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseFragment.class).getView().findViewById(R.id.nested_scrollview).isShown(), 8000));
        return AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseFragment.class).getView();
    }

    /** Waits until the app's requests have their answers, leaving the main thread's queue as it is. */
    private static void awaitAnswersWithoutRunningTheMainThread() throws InterruptedException {
        okhttp3.Dispatcher calls = BaseApplication.getApplication().getOkHttpClient().dispatcher();
        for (long end = System.currentTimeMillis() + 8000; calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; ) Thread.sleep(20);
    }

    /** The purchase of the monthly offer that the Play Store of a paying device would hand the app. */
    private static Purchase purchase(String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.3301-0001\",\"packageName\":\"com.e_i.presse\",\"productId\":\"lorraine_info_mensuel\","
                + "\"purchaseTime\":1765400000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":true}", "signature");
    }

    /** The order the app keeps in its storage. */
    private static com.e_i.presse.businessmodel.PurchaseOrder storedOrder() {
        androidx.lifecycle.LiveData<com.e_i.presse.businessmodel.PurchaseOrder> stored = BaseApplication.getApplication().getOrderRepository().getPurchaseOrder();
        stored.observeForever(order -> { });
        AppTestSupport.idleUntil(() -> stored.getValue() != null, 1000);
        return stored.getValue();
    }
}
