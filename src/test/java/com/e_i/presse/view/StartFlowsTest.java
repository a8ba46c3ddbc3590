package com.e_i.presse.view;

import static com.e_i.presse.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.helpers.readlater.ReadLaterBroadcastReceiver;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.view.checkversion.CheckVersionActivity;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartFlowsTest extends AppTestBase {

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @After
    public void closeScreensAndRestoreSettings() throws Exception {
        for (ActivityController<? extends Activity> controller : controllers) controller.pause().stop().destroy();
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppTestSupport.backend().answerCheckVersion(null, null);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app from its launcher again, as a user does after leaving it (the screens of the previous start are closed). */
    private MainActivity launch() throws Exception {
        for (ActivityController<? extends Activity> previous : controllers) previous.pause().stop().destroy();
        controllers.clear();
        ActivityController<? extends Activity> controller = AppTestSupport.launch();
        controllers.add(controller);
        return (MainActivity) controller.get();
    }

    /** The next activity that this one started, of that class (the others it started are passed over). */
    private static Intent started(Activity from, Class<?> type) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The text shown by the activity's window or by one of its dialogs. */
    private static TextView findShown(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null && activity instanceof FragmentActivity) found = findInDialogs(((FragmentActivity) activity).getSupportFragmentManager(), text);
        return found;
    }

    private static TextView findInDialogs(androidx.fragment.app.FragmentManager manager, String text) {
        for (Fragment fragment : manager.getFragments()) {
            TextView found = null;
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().getWindow() != null) {
                found = find(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
            }
            if (found == null && fragment.isAdded()) found = findInDialogs(fragment.getChildFragmentManager(), text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        return AppTestSupport.idleUntil(() -> findShown(activity, text) != null, 15000);
    }

    private static void tap(Activity activity, String text) {
        assertTrue("not shown: " + text + " in " + AppTestSupport.visibleTexts(activity), shows(activity, text));
        findShown(activity, text).performClick();
        AppTestSupport.idleUntil(() -> false, 300);
    }

    /** The cell of a list (the child of its RecyclerView) that shows the text. */
    private static View cellOf(Activity activity, String text) {
        assertTrue("not shown: " + text + " in " + AppTestSupport.visibleTexts(activity), shows(activity, text));
        View view = findShown(activity, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The fragment on top of the screen (the last one shown). */
    private static Fragment top(FragmentActivity activity) {
        Fragment top = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && !(fragment instanceof DialogFragment)) top = fragment;
        }
        return top;
    }

    /** The dialog shown under that tag, by the activity or one of its screens. */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        AppTestSupport.idleUntil(() -> dialogIn(activity.getSupportFragmentManager(), tag) != null, 15000);
        return dialogIn(activity.getSupportFragmentManager(), tag);
    }

    private static DialogFragment dialogIn(androidx.fragment.app.FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) instanceof DialogFragment) return (DialogFragment) manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            DialogFragment found = fragment.isAdded() ? dialogIn(fragment.getChildFragmentManager(), tag) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void validate(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> false, 300);
    }

    private static List<String> subscribedTopics() {
        List<String> keys = new ArrayList<>();
        List<NotificationModel> models = BaseApplication.getApplication().getNotificationModelRepository().getSubscribedNotificationModelsValue();
        if (models != null) for (NotificationModel model : models) keys.add(model.getKey());
        return keys;
    }

    private static String selectedFrontPage() {
        return BaseApplication.getApplication().getScreenLayoutRepository().getSelectedFrontPageValue().getTitle();
    }

    // ---------------------------------------------------------------- jobs

    /** The first launch opens the onboarding; its steps (edition, consent, notification topics) end it. */
    @Test
    public void firstLaunchOnboardingChoosesTheEditionThenTheNotificationTopics() throws Exception {
        MainActivity main = launch();
        Intent intent = started(main, OnBoardingActivity.class);
        assertNotNull(intent);
        OnBoardingActivity onboarding = start(OnBoardingActivity.class, intent);

        // the editions of grdc/homepages; the step can be passed over, which chooses the default one
        assertTrue(shows(onboarding, "Épinal"));
        tap(onboarding, "Passer cette étape");
        assertEquals("Nancy", selectedFrontPage());

        // the notification topics of notificationmodels; the alerts need OneSignal's consent, asked first
        cellOf(onboarding, "Sport");
        tap(onboarding, "Recevoir les alertes info");
        validate(dialog(onboarding, "rgpd"));
        assertTrue(SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
        tap(onboarding, "Recevoir les alertes info");
        cellOf(onboarding, "Sport").findViewById(com.e_i.presse.R.id.notification_channel_switch).performClick();
        tap(onboarding, "Terminer");

        assertEquals(List.of("alerte", "sport"), subscribedTopics());
        assertTrue(SessionData.onBoardingHasBeenDisplayed());
        assertTrue(onboarding.isFinishing());
    }

    /** The edition chosen from the list in the settings; the front page then shows its blocks. */
    @Test
    public void editionChosenInTheListBecomesTheFrontPage() throws Exception {
        MainActivity main = launch();
        main.userHasClickedOnSettings();
        tap(main, "Mon édition");
        cellOf(main, "Metz").performClick();
        tap(main, "Valider");
        assertEquals("Metz", selectedFrontPage());

        main.onBackPressed();
        // the home's menu is the one of the Metz front page
        assertTrue(shows(main, "Metz"));
    }

    /** The edition found by a town's name: the nearest edition to the town is chosen. */
    @Test
    public void editionFoundByTownSearchIsTheNearestOne() throws Exception {
        MainActivity main = launch();
        main.userHasClickedOnSettings();
        tap(main, "Mon édition");
        android.widget.EditText search = main.findViewById(com.e_i.presse.R.id.search_input_edittext);
        search.requestFocus();
        // the towns of grdc/communes, listed once loaded; then the user types
        assertTrue(shows(main, "Nancy (54000)"));
        search.setText("Gérard");
        // the list keeps only the towns found before the user taps one
        assertTrue(AppTestSupport.idleUntil(() -> findShown(main, "Nancy (54000)") == null, 3000));
        cellOf(main, "Gérardmer (88400)").performClick();
        tap(main, "Valider");

        assertEquals("Épinal", selectedFrontPage());
    }

    /**
     * The link of a push opens the article it names, with the app closed and running; its notification_id, which
     * OneSignal's parser always adds, is tracked without breaking the start. The push's "read later" action saves the article.
     */
    @Test
    public void pushOpensItsArticleAndItsReadLaterActionSavesIt() throws Exception {
        String url = "/edition-metz/2025/06/12/metz-le-centre-pompidou-depasse-les-400-000-visiteurs";
        MainActivity closed = start(MainActivity.class, push(url));
        assertTrue(AppTestSupport.idleUntil(() -> top(closed) instanceof com.e_i.presse.view.detailcontent.ContentDetailHolderFragment, 15000));

        MainActivity main = launch();
        controllers.get(0).newIntent(push(url));
        assertTrue(AppTestSupport.idleUntil(() -> top(main) instanceof com.e_i.presse.view.detailcontent.ContentDetailHolderFragment, 15000));
        assertEquals("ART-1002", ((com.e_i.presse.view.detailcontent.ContentDetailHolderFragment) top(main)).content.getKey());

        Intent readLater = new Intent(main, ReadLaterBroadcastReceiver.class);
        readLater.setAction("com.e_i.presse.READLATER");
        readLater.putExtra(ReadLaterBroadcastReceiver.NOTIFICATION_CONTENT_KEY, "ART-1003");
        readLater.putExtra(ReadLaterBroadcastReceiver.NOTIFICATION_ID_KEY, 7);
        main.sendBroadcast(readLater);
        assertTrue(AppTestSupport.idleUntil(() -> Integer.valueOf(1).equals(
                BaseApplication.getApplication().getReadLaterHelper().getNumberOfReadLaterContents().getValue()), 10000));
    }

    /** The intent of a shown push, as NotificationServiceExtension builds it from OneSignal's notification. */
    private static Intent push(String url) {
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/detail?cmsUrl=" + Uri.encode(url)));
        push.putExtra("notification_id", "5f3c8a2e-6b1d-4c4e-9a57-1d2e3f4a5b6c");
        push.putExtra("notification_title", "Metz : le Centre Pompidou dépasse les 400 000 visiteurs");
        return push;
    }

    /** The tracking opt-out chosen on the consent screen is stored. */
    @Test
    public void consentScreenStoresTheTrackingOptOut() throws Exception {
        launch();
        com.e_i.presse.view.consent.ConsentActivity consent = start(com.e_i.presse.view.consent.ConsentActivity.class,
                new Intent(BaseApplication.getApplication(), com.e_i.presse.view.consent.ConsentActivity.class));
        tap(consent, "Autoriser la mesure d'audience");
        tap(consent, "Valider");
        assertTrue(BaseApplication.getApplication().getUserRepository().checkIfUserIsOptOut());
        assertTrue(consent.isFinishing());
    }

    /** A version the backend no longer supports opens the update screen with its message, and closes the app. */
    @Test
    public void expiredVersionOpensTheUpdateScreenAndClosesTheApp() throws Exception {
        AppTestSupport.backend().answerCheckVersion("EXPIRED", "<p>Cette version n'est plus prise en charge.</p>");
        MainActivity main = launch();
        AppTestSupport.idleUntil(main::isFinishing, 10000);
        Intent intent = started(main, CheckVersionActivity.class);
        assertNotNull(intent);
        assertTrue(main.isFinishing());
        CheckVersionActivity update = start(CheckVersionActivity.class, intent);
        assertNull(find(update.getWindow().getDecorView(), "Annuler"));
        // its button opens the app's page of the store, from the application id the backend sends
        tap(update, "Mettre à jour");
        assertEquals("market://details?id=com.e_i.presse", shadowOf(update).getNextStartedActivity().getDataString());
    }

    /** After four launches in two weeks, the backend's rating campaign asks whether the user likes the app. */
    @Test
    public void ratingCampaignAsksWhetherTheUserLikesTheApp() throws Exception {
        launchedBefore(4);
        MainActivity main = launch();
        DialogFragment appreciate = ratingAsked(main);
        assertNotNull(appreciate);
        assertTrue(shows(main, "Vous aimez l'application Presse, l'info de votre région ?"));
        tap(main, "Oui, j'aime");
        assertTrue(shows(main, "Noter l'application"));
        assertEquals("notation-2025-06", BaseApplication.getApplication().getRateRepository().loadLastCampaign().getCampaignId());
    }

    private static void launchedBefore(int times) {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= times; i++) {
            BaseApplication.getApplication().getRateRepository().saveLaunchDate(new LaunchDateEntity(new Date(now - i * 3600_000L)), new Date(now - 14 * 86400_000L));
        }
        AppTestSupport.idleUntil(() -> false, 1000);
    }

    /**
     * What the campaign shows when the user closes an edition in the kiosk's reader (a moment the app may ask), once the
     * launch count and the backend's campaign are known.
     */
    private static DialogFragment ratingAsked(MainActivity main) {
        long[] last = {0};
        AppTestSupport.idleUntil(() -> {
            if (System.currentTimeMillis() - last[0] > 1000) {
                last[0] = System.currentTimeMillis();
                main.onFinishReading(null);
            }
            return main.getSupportFragmentManager().findFragmentByTag("appreciate") != null;
        }, 10000);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("appreciate");
    }

    /** Rules: too few launches ask nothing; a campaign is asked once; "not really" opens the survey; a later reminder asks again. */
    @Test
    public void ratingCampaignRules() throws Exception {
        launchedBefore(2);
        MainActivity few = launch();
        assertNull(ratingAsked(few));

        launchedBefore(4);
        MainActivity main = launch();
        DialogFragment appreciate = ratingAsked(main);
        assertNotNull(appreciate);
        tap(main, "Pas vraiment");
        assertTrue(shows(main, "Qu'est-ce qui vous déplaît ?"));
        dialog(main, "dont_appreciate_app").dismiss();
        assertNull(ratingAsked(launch()));

        // "remind me later", more than a week ago
        com.e_i.presse.businessmodel.RateCampaign campaign = BaseApplication.getApplication().getRateRepository().loadLastCampaign();
        campaign.setAskingDate(new Date(System.currentTimeMillis() - 8 * 86400_000L));
        BaseApplication.getApplication().getRateRepository().saveCampaign(campaign);
        assertNotNull(ratingAsked(launch()));
    }

    /** Rules: the backend's answers: current asks nothing; an update with a message opens the update screen that can be cancelled; without a message, a dialog. */
    @Test
    public void versionCheckAnswers() throws Exception {
        MainActivity current = launch();
        assertNull(started(current, CheckVersionActivity.class));
        assertNull(current.getSupportFragmentManager().findFragmentByTag("update"));

        AppTestSupport.backend().answerCheckVersion("OUTDATED", "<p>Une nouvelle version est disponible.</p>");
        MainActivity outdated = launch();
        Intent intent = started(outdated, CheckVersionActivity.class);
        assertNotNull(intent);
        assertFalse(outdated.isFinishing());
        CheckVersionActivity update = start(CheckVersionActivity.class, intent);
        tap(update, "Annuler");
        assertTrue(update.isFinishing());

        AppTestSupport.backend().answerCheckVersion("OUTDATED", "");
        MainActivity available = launch();
        assertTrue(shows(available, "Une nouvelle version de l'application est disponible."));
        assertFalse(dialog(available, "update").isCancelable() && available.isFinishing());

        AppTestSupport.backend().answerCheckVersion("EXPIRED", "");
        MainActivity expired = launch();
        assertTrue(shows(expired, "Une nouvelle version de l'application est nécessaire. Veuillez la mettre à jour pour continuer."));
        DialogFragment required = dialog(expired, "update");
        assertFalse(required.isCancelable());
        validate(required);
        assertTrue(expired.isFinishing());
    }

    /** Rules: the deep links of the app's scheme open the screens they name. */
    @Test
    public void deepLinkKinds() throws Exception {
        MainActivity main = launch();
        Object[][] links = {
                {"presse://settings", com.e_i.presse.view.settings.SettingsFragment.class},
                {"presse://settings/notifications", com.e_i.presse.view.onboarding.notification.NotificationSelectionFragment.class},
                {"presse://settings/homepage", com.e_i.presse.view.onboarding.frontpages.FrontPageSelectionFragment.class},
                {"presse://account/connect", com.e_i.presse.view.connection.ConnectionFragment.class},
                {"presse://purchase", com.e_i.presse.view.purchase.InAppPurchaseFragment.class},
        };
        for (Object[] link : links) {
            controllers.get(0).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse((String) link[0])));
            assertTrue((String) link[0], AppTestSupport.idleUntil(() -> ((Class<?>) link[1]).isInstance(top(main)), 10000));
        }
        controllers.get(0).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://home")));
        AppTestSupport.idleUntil(() -> false, 500);
        assertTrue(((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(com.e_i.presse.R.id.bottom_navigation))
                .getMenu().findItem(com.e_i.presse.R.id.home).isChecked());
    }

    /** The settings hub lists the settings and opens them. */
    @Test
    public void settingsHubListsTheSettingsAndOpensThem() throws Exception {
        MainActivity main = launch();
        main.userHasClickedOnSettings();
        assertTrue(shows(main, "Paramètres"));
        assertTrue(AppTestSupport.visibleTexts(main).containsAll(List.of("Mon édition", "Notifications", "Mon édition favorite du kiosque",
                "Affichage", "Historique", "Données personnelles", "Mes achats")));
        tap(main, "Notifications");
        assertTrue(shows(main, "Sport"));
        assertTrue(top(main) instanceof com.e_i.presse.view.onboarding.notification.NotificationSelectionFragment);
    }

    /** The dark theme and the largest text size chosen in the display settings are applied and kept. */
    @Test
    public void displaySettingsApplyTheDarkThemeAndTheTextSize() throws Exception {
        MainActivity main = launch();
        main.userHasClickedOnSettings();
        tap(main, "Affichage");
        assertTrue(shows(main, "Aperçu de la taille du texte des articles"));
        main.findViewById(com.e_i.presse.R.id.iv_theme_dark).performClick();
        ((android.widget.SeekBar) main.findViewById(com.e_i.presse.R.id.sb_zoom_level)).setProgress(4);
        tap(main, "Valider");

        assertEquals(Integer.valueOf(2), BaseApplication.getApplication().getThemeRepository().getTheme().getValue());
        assertEquals(1.6f, BaseApplication.getApplication().getZoomRepository().getZoomValue(), 0.001f);
        assertTrue(AppTestSupport.idleUntil(() -> androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() == 2, 5000));
        // the repository's stored theme, read again, is the one chosen
        assertTrue(AppTestSupport.idleUntil(() -> Integer.valueOf(2).equals(BaseApplication.getApplication().getThemeRepository().getThemeValue()), 5000));
    }

    /** The reading history switched off in its settings is kept off. */
    @Test
    public void historySettingsSwitchTheReadingHistoryOff() throws Exception {
        MainActivity main = launch();
        main.userHasClickedOnSettings();
        tap(main, "Historique");
        com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper history = BaseApplication.getApplication().getNavigationHistoryHelper();
        boolean before = history.getHistoryActivation();
        tap(main, "Enregistrer mon historique de lecture");
        tap(main, "Valider");
        assertEquals(!before, history.getHistoryActivation());
        assertFalse(top(main) instanceof com.e_i.presse.view.settings.HistorySettingsFragment);
    }

    /**
     * The secret sequence of taps on the bottom tabs, confirmed, turns the qualification mode on; the settings then
     * show it. The sequence still works after the screen is made again for a theme change.
     */
    @Test
    public void tapSequenceOnTheTabsTurnsTheQualificationModeOn() throws Exception {
        MainActivity before = launch();
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        assertTrue(AppTestSupport.idleUntil(() -> controllers.get(0).get() != before, 5000));
        MainActivity main = (MainActivity) controllers.get(0).get();
        View tabs = main.findViewById(com.e_i.presse.R.id.bottom_navigation);
        int[] order = {com.e_i.presse.R.id.menu, com.e_i.presse.R.id.kiosk, com.e_i.presse.R.id.mynews, com.e_i.presse.R.id.timeline, com.e_i.presse.R.id.home};
        for (int i = 0; i < order.length; i++) {
            for (int tap = 0; tap < order.length - i; tap++) {
                tabs.findViewById(order[i]).performClick();
                AppTestSupport.idleUntil(() -> false, 50);
            }
        }
        DialogFragment confirm = dialog(main, "qualification_sequence");
        assertNotNull(confirm);
        validate(confirm);
        assertEquals(Boolean.TRUE, com.e_i.presse.helpers.qualificationmode.QualificationModeHelper.INSTANCE.getQualificationMode());
        main.userHasClickedOnSettings();
        assertTrue(shows(main, "Mode qualification"));
    }

    /**
     * The start after the onboarding shows the consent notice, once; refusing all shows the consent link in an
     * article, whose tap shows the dialog again; agreeing to all hides the link and shows the Facebook and Google
     * buttons on the connection screen; the settings' "Données personnelles" show the dialog.
     */
    @Test
    public void consentNoticeRefusedThenAgreedInTheArticle() throws Exception {
        MainActivity first = launch();
        OnBoardingActivity onboarding = start(OnBoardingActivity.class, started(first, OnBoardingActivity.class));
        tap(onboarding, "Passer cette étape");
        tap(onboarding, "Terminer");
        assertTrue(consentDialogs().isEmpty());

        // the app starts again: a new process reads what the first one stored
        for (ActivityController<? extends Activity> controller : controllers) controller.pause().stop().destroy();
        controllers.clear();
        AppTestSupport.forgetPicasso();
        BaseApplication.getApplication().onCreate();
        MainActivity main = launch();
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, consentDialogs().size());

        cellOf(main, "Toul : un camion se renverse sur l'A31, la circulation coupée").performClick();
        String link = main.getString(com.e_i.presse.R.string.consent_force_collection_detailed_text1)
                + main.getString(com.e_i.presse.R.string.consent_force_collection_detailed_text1_button)
                + main.getString(com.e_i.presse.R.string.consent_force_collection_detailed_text1_endtext);
        assertTrue(shows(main, link));
        TextView text = findShown(main, link);
        ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        consentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> findShown(main, link) == null, 5000));

        main.findViewById(com.e_i.presse.R.id.menu).performClick();
        tap(main, "Se connecter");
        assertTrue(shows(main, "Se connecter avec Facebook"));
        assertTrue(main.findViewById(com.e_i.presse.R.id.sign_in_button).isShown());

        main.userHasClickedOnSettings();
        tap(main, "Données personnelles");
        consentDialog();
        assertEquals(3, consentDialogs().size());
    }

    /** The consent stand-in's dialogs shown so far, the last one last. */
    private static List<AlertDialog> consentDialogs() {
        List<AlertDialog> dialogs = new ArrayList<>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Vos choix de confidentialité".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) dialogs.add((AlertDialog) dialog);
        }
        return dialogs;
    }

    /** The consent stand-in's dialog on screen, once shown. */
    private static AlertDialog consentDialog() {
        AppTestSupport.idleUntil(() -> !consentDialogs().isEmpty() && consentDialogs().get(consentDialogs().size() - 1).isShowing(), 10000);
        AlertDialog dialog = consentDialogs().get(consentDialogs().size() - 1);
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
