package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Jobs 18-19: the offers (no Play Store here: billing answers as an unpaid device), the account after a purchase, restoration and help. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest extends AppTestBase {

    private static ActivityController<? extends Activity> controller;

    private static MainActivity launch() throws Exception {
        controller = AppTestSupport.launch();
        return (MainActivity) controller.get();
    }

    @Test
    public void job18_offersScreenWithoutPlayStoreEndsWithoutAPurchase() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.menu).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class) != null
                && activity.findViewById(R.id.subscribe_button) != null, 5000));
        activity.findViewById(R.id.subscribe_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseFragment.class) != null, 5000));
        InAppPurchaseFragment offers = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseFragment.class);

        // gbel/getproducts answers, but Play Billing has no product details to give: the offers stay hidden
        AppTestSupport.idleUntil(() -> false, 2000);
        assertEquals(View.GONE, offers.getView().findViewById(R.id.nested_scrollview).getVisibility());
        assertNull(storedOrder());
    }

    @Test
    public void job18_createTheAccountOfAPurchase() throws Exception {
        MainActivity activity = launch();
        // what InAppPurchaseFragment calls once the purchase is validated
        activity.userHasSuccessfullyPurchased(false);
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.create_account_button) != null, 5000));
        activity.findViewById(R.id.create_account_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class) != null, 5000));
        ConnectionFragment connection = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class);
        View screen = connection.getView();
        // the screen opens on the account creation
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.account_creation_radiobutton)).isChecked());

        AccountJobsTest.createAccount(screen, R.id.men_radiobutton, "Bernard", "Luc", "luc.bernard@example.fr", "Toul2024!");

        assertTrue(AppTestSupport.idleUntil(() -> connection.getChildFragmentManager().findFragmentByTag("validate_creation") != null, 8000));
        assertEquals("luc.bernard", BaseApplication.getApplication().getUserRepository().getCurrentUserValue().getUsername());
        assertEquals("luc.bernard@example.fr", BaseApplication.getApplication().getUserRepository().getUserEmailStorage());
    }

    @Test
    public void job19_restoreAPurchaseThenHelpToChangeOffer() throws Exception {
        MainActivity activity = launch();
        activity.userHasClickedOnInAppPurchaseSettings();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseRestorationFragment.class) != null
                && activity.findViewById(R.id.in_app_purchase_restoration_button) != null, 5000));
        assertTrue(activity.findViewById(R.id.purchasenone_textview).isShown());
        activity.findViewById(R.id.in_app_purchase_restoration_button).performClick();
        AppTestSupport.idleUntil(() -> false, 1000);

        // the test hands the app the purchase that Play Billing would find on a paying device
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.3301-0001\",\"packageName\":\"com.e_i.presse\",\"productId\":\"lorraine_info_mensuel\","
                + "\"purchaseTime\":1765400000000,\"purchaseState\":0,\"purchaseToken\":\"jeton-restauration-1\",\"acknowledged\":true}", "signature");
        BaseApplication.getApplication().getBillingHelper().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));

        // gbel/handlepurchase validates it; the order is stored and shown
        assertTrue(AppTestSupport.idleUntil(() -> "lorraine_info_mensuel".equals(
                ((TextView) activity.findViewById(R.id.product_value_textview)).getText().toString()), 8000));
        assertEquals("lorraine_info_mensuel", storedOrder().getProductName());
        assertTrue(activity.findViewById(R.id.data_view).isShown());

        activity.userHasClickedOnChangeOffer();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), InAppPurchaseHelpFragment.class) != null
                && activity.findViewById(R.id.help_webview) != null, 5000));
        WebView help = activity.findViewById(R.id.help_webview);
        assertEquals(ApplicationData.getWebsiteBaseUrl() + "/app/abonnes-essentiel-android", shadowOf(help).getLastLoadedUrl());
        // a phone number on the page opens the dialer
        shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "tel:0383000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0383000000", dial.getDataString());
    }

    /** The order the app keeps in its storage. */
    private static com.e_i.presse.businessmodel.PurchaseOrder storedOrder() {
        androidx.lifecycle.LiveData<com.e_i.presse.businessmodel.PurchaseOrder> stored = BaseApplication.getApplication().getOrderRepository().getPurchaseOrder();
        stored.observeForever(order -> { });
        AppTestSupport.idleUntil(() -> stored.getValue() != null, 1000);
        return stored.getValue();
    }
}
