package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.view.connection.ConnectionFragment;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.menu.BurgerMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Log in, create an account, reset a forgotten password, profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    private static final String EMAIL = "jean.dupont@example.fr";
    private static final String PASSWORD = "Lorraine54!";

    private static org.robolectric.android.controller.ActivityController<? extends android.app.Activity> controller;

    @Test
    public void job13_logInFromTheBurgerMenu() throws Exception {
        MainActivity activity = openConnectionScreen();
        ConnectionFragment connection = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class);

        logIn(connection, EMAIL, PASSWORD);
        UserRepository users = BaseApplication.getApplication().getUserRepository();
        assertTrue(AppTestSupport.idleUntil(() -> users.getCurrentUserValue() != null, 8000));

        assertTrue(SessionData.isUserAuthenticated());
        assertEquals("jdupont", users.getCurrentUserValue().getUsername());
        assertEquals(EMAIL, users.getCurrentUserValue().getProfile().getEmail());
        assertEquals(EMAIL, users.getUserEmailStorage());
        // back on the burger menu, which now shows the account instead of the connection button
        View menu = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class).getView();
        assertTrue(AppTestSupport.idleUntil(() -> menu.findViewById(R.id.account_group) != null
                && menu.findViewById(R.id.account_group).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, menu.findViewById(R.id.connexion_group).getVisibility());
    }

    @Test
    public void job13_wrongPasswordShowsTheServerMessage() throws Exception {
        MainActivity activity = openConnectionScreen();
        ConnectionFragment connection = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class);

        logIn(connection, EMAIL, "pas-le-bon");
        assertTrue(AppTestSupport.idleUntil(() -> connection.getChildFragmentManager().findFragmentByTag("connection_error") != null, 8000));
        AppTestSupport.idleUntil(() -> false, 300);

        assertEquals("Identifiant ou mot de passe incorrect", dialogText());
        // the refused password is cleared from its field
        assertEquals("", ((TextView) connection.getView().findViewById(R.id.password_edittext)).getText().toString());
        assertFalse(SessionData.isUserAuthenticated());
        assertNull(BaseApplication.getApplication().getUserRepository().getCurrentUserValue());
    }

    @Test
    public void job13_emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() throws Exception {
        MainActivity activity = openConnectionScreen();
        ConnectionFragment connection = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class);
        View screen = connection.getView();

        logIn(connection, "", "");
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals(activity.getString(R.string.account_error_no_email),
                ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.email_inputlayout)).getError().toString());
        assertEquals(activity.getString(R.string.account_error_no_password),
                ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.password_inputlayout)).getError().toString());

        logIn(connection, "jean.dupont", PASSWORD);
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals(activity.getString(R.string.account_error_invalid_email),
                ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.email_inputlayout)).getError().toString());
        assertNull(BaseApplication.getApplication().getUserRepository().getCurrentUserValue());
        assertEquals("", BaseApplication.getApplication().getUserRepository().getUserEmailStorage());
    }

    @Test
    public void job16_readAndEditTheProfile() throws Exception {
        MainActivity activity = openConnectionScreen();
        logIn(AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class), EMAIL, PASSWORD);
        assertTrue(AppTestSupport.idleUntil(() -> BaseApplication.getApplication().getUserRepository().getCurrentUserValue() != null, 8000));

        View profile = openProfile(activity);
        assertEquals(EMAIL, text(profile, R.id.email_edittext));
        assertEquals("Jean", text(profile, R.id.first_name_edittext));

        ((TextView) profile.findViewById(R.id.first_name_edittext)).setText("Jean-Marc");
        profile.findViewById(R.id.submit_button).performClick();
        com.e_i.presse.view.profile.UserModificationFragment screen =
                AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), com.e_i.presse.view.profile.UserModificationFragment.class);
        assertTrue(AppTestSupport.idleUntil(() -> screen.getChildFragmentManager().findFragmentByTag("validate_modification") != null, 8000));

        // the server keeps it: the profile opened again reads the new first name
        activity.onBackPressed();
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals("Jean-Marc", text(openProfile(activity), R.id.first_name_edittext));
    }

    @Test
    public void job16_changePasswordAndFindTheTownByPostalCode() throws Exception {
        MainActivity activity = openConnectionScreen();
        logIn(AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class), EMAIL, PASSWORD);
        assertTrue(AppTestSupport.idleUntil(() -> BaseApplication.getApplication().getUserRepository().getCurrentUserValue() != null, 8000));
        View profile = openProfile(activity);

        ((TextView) profile.findViewById(R.id.france_zip_code_edittext)).setText("54300");
        com.e_i.presse.view.common.TextInputSpinnerLayout towns = profile.findViewById(R.id.france_town_inputlayout);
        assertTrue(AppTestSupport.idleUntil(() -> towns.getSelectedItem() != null && "Lunéville".equals(towns.getSelectedItem().toString()), 8000));

        profile.findViewById(R.id.change_password_button).performClick();
        AppTestSupport.idleUntil(() -> false, 300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.old_password_edittext)).setText(PASSWORD);
        ((TextView) dialog.findViewById(R.id.new_password_edittext)).setText("Moselle57!");
        ((TextView) dialog.findViewById(R.id.new_password_check_edittext)).setText("Moselle57!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains(activity.getString(R.string.account_message_updatesuccess)), 8000));
    }

    @Test
    public void job17_customerAreaListsItsPagesAndOpensOne() throws Exception {
        System.setProperty("presse.customer.area", "true");
        try {
            MainActivity activity = openConnectionScreen();
            logIn(AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class), EMAIL, PASSWORD);
            assertTrue(AppTestSupport.idleUntil(() -> BaseApplication.getApplication().getUserRepository().getCurrentUserValue() != null, 8000));
            View menu = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class).getView();
            assertTrue(AppTestSupport.idleUntil(() -> menu.findViewById(R.id.account_group).getVisibility() == View.VISIBLE, 5000));
            menu.findViewById(R.id.account_button).performClick();

            // the pages of the customer area, as gweb/menu lists them (the home page and the pages outside the area left out)
            assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains("Mon abonnement"), 8000));
            List<String> texts = AppTestSupport.visibleTexts(activity);
            assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Mes informations", "Mon adresse", "Mes newsletters", "Se déconnecter")));
            assertFalse(texts.contains("Accueil"));

            RecyclerView list = activity.findViewById(R.id.customer_area_recycler_view);
            View cell = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.menu_title_textview);
                if (title != null && title.getText().toString().equals("Mon abonnement")) cell = list.getChildAt(i);
            }
            cell.performClick();
            assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), com.e_i.presse.view.profile.CustomerAreaDetailFragment.class) != null, 5000));
            android.webkit.WebView page = activity.findViewById(R.id.customer_area_webview);
            assertEquals(com.e_i.presse.ApplicationData.getWebsiteBaseUrl() + "/espace-client-app/abonnement", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        } finally {
            System.clearProperty("presse.customer.area");
        }
    }

    @Test
    public void job13_automaticLoginAtTheNextStart() throws Exception {
        // what an earlier login left on the device: the identifiers it stored
        UserRepository users = BaseApplication.getApplication().getUserRepository();
        users.setUserEmail(EMAIL);
        users.setUserPassword(PASSWORD);

        controller = AppTestSupport.launch();
        assertTrue(AppTestSupport.idleUntil(() -> users.getCurrentUserValue() != null, 8000));
        assertEquals(EMAIL, users.getCurrentUserValue().getProfile().getEmail());
        assertTrue(SessionData.isUserAuthenticated());
    }

    @Test
    public void job16_logOutFromTheBurgerMenu() throws Exception {
        MainActivity activity = openConnectionScreen();
        logIn(AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class), EMAIL, PASSWORD);
        UserRepository users = BaseApplication.getApplication().getUserRepository();
        assertTrue(AppTestSupport.idleUntil(() -> users.getCurrentUserValue() != null, 8000));

        View menu = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class).getView();
        // the user scrolls down to the end of the menu
        AppTestSupport.idleUntil(() -> false, 500);
        RecyclerView list = menu.findViewById(R.id.burger_menu_recyclerview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppTestSupport.idleUntil(() -> menu.findViewById(R.id.disconnect_textview) != null
                && menu.findViewById(R.id.disconnect_group).getVisibility() == View.VISIBLE, 5000));
        menu.findViewById(R.id.disconnect_textview).performClick();

        assertTrue(AppTestSupport.idleUntil(() -> users.getCurrentUserValue() == null && !SessionData.isUserAuthenticated(), 8000));
        assertTrue(AppTestSupport.idleUntil(() -> menu.findViewById(R.id.connexion_group).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void job15_resetAForgottenPassword() throws Exception {
        MainActivity activity = openConnectionScreen();
        ConnectionFragment connection = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class);

        connection.getView().findViewById(R.id.forgotten_password_button).performClick();
        AppTestSupport.idleUntil(() -> false, 300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.email_edittext)).setText(EMAIL);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.backend().lastResetPassword(EMAIL) != null, 8000));
        String newPassword = AppTestSupport.backend().lastResetPassword(EMAIL);
        // the password sent by mail opens the account
        logIn(connection, EMAIL, newPassword);
        assertTrue(AppTestSupport.idleUntil(() -> BaseApplication.getApplication().getUserRepository().getCurrentUserValue() != null, 8000));
    }

    @Test
    public void job14_createAnAccount() throws Exception {
        MainActivity activity = openConnectionScreen();
        ConnectionFragment connection = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class);
        View screen = connection.getView();

        screen.findViewById(R.id.account_creation_view).performClick();
        createAccount(screen, R.id.women_radiobutton, "Martin", "Claire", "claire.martin@example.fr", "Metz2024!");

        assertTrue(AppTestSupport.idleUntil(() -> connection.getChildFragmentManager().findFragmentByTag("validate_creation") != null, 8000));
        UserRepository users = BaseApplication.getApplication().getUserRepository();
        assertEquals("claire.martin", users.getCurrentUserValue().getUsername());
        assertEquals("claire.martin@example.fr", users.getUserEmailStorage());
        assertTrue(SessionData.isUserAuthenticated());
    }

    /**
     * With Google and Facebook allowed in the consent dialog, each sign-in button starts its provider's sign-in
     * screen, which stops where the provider would answer (none here); the user leaving it finds the connection screen usable.
     */
    @Test
    public void job13_googleAndFacebookButtonsStartTheirProviders() throws Exception {
        controller = AppTestSupport.launch();
        MainActivity activity = (MainActivity) controller.get();
        activity.userHasClickedOnSettings();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.find(activity.getWindow().getDecorView(), "Données personnelles") != null, 5000));
        AppTestSupport.find(activity.getWindow().getDecorView(), "Données personnelles").performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openConnectionScreen(activity);
        View screen = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class).getView();
        assertTrue(AppTestSupport.idleUntil(() -> screen.findViewById(R.id.sign_in_button).isShown() && screen.findViewById(R.id.facebook_login_button).isShown(), 5000));

        // the Google button is a frame around the button that a tap reaches
        ((android.view.ViewGroup) screen.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent google = startedForResult(activity, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        // Google's sign-in screen finds no Play services to ask for the account here: it answers at once and closes
        android.app.Activity hub = Robolectric.buildActivity(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, google).setup().get();
        assertTrue(hub.isFinishing());
        shadowOf(activity).receiveResult(google, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());

        screen.findViewById(R.id.facebook_login_button).performClick();
        Intent facebook = startedForResult(activity, "com.facebook.FacebookActivity");
        shadowOf(activity).receiveResult(facebook, android.app.Activity.RESULT_CANCELED, null);
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
        assertTrue(screen.findViewById(R.id.connection_button).isEnabled());
    }

    // ------------------------------------------------------------------------------------------

    private static MainActivity openConnectionScreen() throws Exception {
        controller = AppTestSupport.launch();
        return openConnectionScreen((MainActivity) controller.get());
    }

    static MainActivity openConnectionScreen(MainActivity activity) {
        activity.findViewById(R.id.menu).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> {
            BurgerMenuFragment menu = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class);
            return menu != null && menu.getView() != null && menu.getView().findViewById(R.id.connexion_button) != null;
        }, 5000));
        AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class).getView().findViewById(R.id.connexion_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> {
            ConnectionFragment f = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ConnectionFragment.class);
            return f != null && f.getView() != null;
        }, 5000));
        return activity;
    }

    private static View openProfile(MainActivity activity) {
        View menu = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), BurgerMenuFragment.class).getView();
        assertTrue(AppTestSupport.idleUntil(() -> menu.findViewById(R.id.account_group).getVisibility() == View.VISIBLE, 5000));
        menu.findViewById(R.id.account_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> {
            com.e_i.presse.view.profile.UserModificationFragment f =
                    AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), com.e_i.presse.view.profile.UserModificationFragment.class);
            return f != null && f.getView() != null && text(f.getView(), R.id.family_name_edittext).equals("Dupont");
        }, 8000));
        return AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), com.e_i.presse.view.profile.UserModificationFragment.class).getView();
    }

    /** The activity that the app started for a result, of that class (the others it started are passed over). */
    private static Intent startedForResult(MainActivity activity, String className) {
        Intent[] found = new Intent[1];
        assertTrue(className, AppTestSupport.idleUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) found[0] = next.intent;
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the connection screen's account creation form, its terms accepted, and sends it. */
    static void createAccount(View screen, int gender, String familyName, String firstName, String email, String password) {
        ((android.widget.RadioButton) screen.findViewById(gender)).setChecked(true);
        ((TextView) screen.findViewById(R.id.family_name_edittext)).setText(familyName);
        ((TextView) screen.findViewById(R.id.first_name_edittext)).setText(firstName);
        ((TextView) screen.findViewById(R.id.account_creation_email_edittext)).setText(email);
        ((TextView) screen.findViewById(R.id.account_creation_password_edittext)).setText(password);
        ((android.widget.CheckBox) screen.findViewById(R.id.cgu_checkbox)).setChecked(true);
        screen.findViewById(R.id.create_account_button).performClick();
    }

    static void logIn(ConnectionFragment connection, String email, String password) {
        View screen = connection.getView();
        ((TextView) screen.findViewById(R.id.email_edittext)).setText(email);
        ((TextView) screen.findViewById(R.id.password_edittext)).setText(password);
        screen.findViewById(R.id.connection_button).performClick();
    }

    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.message_dialog_textview)).getText().toString();
    }
}
