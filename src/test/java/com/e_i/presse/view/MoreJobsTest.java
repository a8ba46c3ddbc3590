package com.e_i.presse.view;

import static com.e_i.presse.AppTestSupport.find;
import static com.e_i.presse.AppTestSupport.cellOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.view.contentlist.byblock.election.ElectionPortalFragment;
import com.e_i.presse.view.home.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends AppTestBase {

    private static final String EMAIL = "jean.dupont@example.fr";
    private static final String STANISLAS = "Place Stanislas : le son et lumière revient pour l'été";

    private ActivityController<? extends Activity> controller;

    private MainActivity launch() throws Exception {
        controller = AppTestSupport.launch();
        return (MainActivity) controller.get();
    }

    private static boolean shows(Activity activity, String text) {
        return AppTestSupport.visibleTexts(activity).contains(text);
    }

    /** Waits until the screen shows the text; says what it shows otherwise. */
    private static void awaitText(Activity activity, String text) {
        assertTrue("shown: " + AppTestSupport.visibleTexts(activity), AppTestSupport.idleUntil(() -> shows(activity, text), 10000));
    }

    /** Burger tab, search zone, then the search dialog validated with the text. */
    private static void search(MainActivity activity, String text) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).findViewById(R.id.menu).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.search_zone) != null && activity.findViewById(R.id.search_zone).isShown(), 10000));
        activity.findViewById(R.id.search_zone).performClick();
        AppTestSupport.idleUntil(() -> false, 300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
        assertNotNull(dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.search_input)).setText(text);
        dialog.getDialog().findViewById(R.id.validate_button).performClick();
        AppTestSupport.idleUntil(() -> false, 300);
    }

    private static <T> T await(LiveData<ResourceBase<T>> liveData) {
        Object[] last = new Object[1];
        liveData.observeForever(r -> last[0] = r);
        assertTrue(AppTestSupport.idleUntil(() -> last[0] != null && ((ResourceBase<?>) last[0]).isFinal(), 10000));
        @SuppressWarnings("unchecked")
        ResourceBase<T> resource = (ResourceBase<T>) last[0];
        assertTrue(resource.isSuccess());
        return resource.getData();
    }

    private static View positiveButton(android.app.Dialog dialog) {
        return dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ one test per job

    @Test
    public void searchFromTheBurgerListsTheContentsFound() throws Exception {
        MainActivity activity = launch();
        search(activity, "stanislas");
        awaitText(activity, STANISLAS);
        assertTrue(shows(activity, "stanislas"));
        assertFalse(shows(activity, "Metz : le Centre Pompidou dépasse les 400 000 visiteurs"));
    }

    @Test
    public void readLaterKeepsTheBookmarkedContentAndSyncsItWhenLoggedIn() throws Exception {
        MainActivity activity = launch();
        String tour = "Tour de France : Nancy ville départ d'une étape en 2026";
        search(activity, "stanislas");
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, STANISLAS) != null && cellOf(activity, tour) != null, 10000));
        cellOf(activity, STANISLAS).findViewById(R.id.read_later_button).performClick();
        cellOf(activity, tour).findViewById(R.id.read_later_button).performClick();
        AppTestSupport.idleUntil(() -> false, 500);

        com.e_i.presse.repository.UserRepository users = BaseApplication.getApplication().getUserRepository();
        com.e_i.presse.webservice.user.connection.ConnectionDto connection = await(users.connectUser(EMAIL, "Lorraine54!", false, false));
        users.setCurrentUser(connection.getUser());
        assertTrue(AppTestSupport.idleUntil(() -> backend.readLaterKeys(EMAIL).size() == 2, 10000));

        activity.userHasClickedOnReadLater();
        awaitText(activity, STANISLAS);
        // taken off the list while logged in: after the sync, the count is the list's and the backend's
        cellOf(activity, STANISLAS).findViewById(R.id.read_later_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> backend.readLaterKeys(EMAIL).equals(List.of("ART-1006")), 10000));
        AppTestSupport.idleUntil(() -> false, 1000);
        assertEquals(Integer.valueOf(1), BaseApplication.getApplication().getReadLaterHelper().getNumberOfReadLaterContents().getValue());

        // logging out empties the list
        await(users.logoutUser());
        assertTrue(AppTestSupport.idleUntil(() -> BaseApplication.getApplication().getReadLaterHelper().getNumberOfReadLaterContents().getValue() == 0, 5000));
    }

    @Test
    public void electionAlertsSubscribeTheTownFound() throws Exception {
        MainActivity activity = launch();
        activity.userHasClickedOnElectionSettings();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.add_city_button) != null && activity.findViewById(R.id.add_city_button).isShown(), 10000));
        activity.findViewById(R.id.add_city_button).performClick();
        AppTestSupport.idleUntil(() -> false, 300);
        // without the consent for OneSignal, the screen asks for it first
        if (activity.findViewById(R.id.city_edittext) == null) positiveButton(org.robolectric.shadows.ShadowDialog.getLatestDialog()).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.city_edittext) != null, 5000));
        ((EditText) activity.findViewById(R.id.city_edittext)).setText("Toul");
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Toul (54200)") != null || cellOf(activity, "54200 Toul") != null, 10000));
        View cell = cellOf(activity, "Toul (54200)");
        (cell != null ? cell : cellOf(activity, "54200 Toul")).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> backend.electionSubscriptions().contains("commune-54528"), 10000));
        awaitText(activity, "Toul");
    }

    @Test
    public void obituariesAndFuneralsLoadTheEditionPages() throws Exception {
        MainActivity activity = (MainActivity) AppTestSupport.launchPastOnboarding();
        // the Libra Memoria entry of the Nancy front page, scrolled to and tapped
        String entry = "Avis de décès et obsèques de votre région";
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertTrue(AppTestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0, 10000));
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.content_list_recyclerview);
        assertTrue(AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount() && cellOf(activity, entry) == null; i++) {
                list.scrollToPosition(i);
                AppTestSupport.idleUntil(() -> false, 50);
            }
            return cellOf(activity, entry) != null;
        }, 15000));
        cellOf(activity, entry).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.web_view) != null, 5000));
        String obituaries = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(obituaries, obituaries.endsWith("/app/edition-nancy/avis-de-deces-du-jour"));
        assertTrue(fetch(obituaries).contains("Mme Jeanne Collin née Mathieu"));

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppTestSupport.idleUntil(() -> false, 1000);
        WebView funerals = loadedPage(activity, "/app/edition-nancy/obseques-du-jour");
        assertTrue(funerals != null && fetch(shadowOf(funerals).getLastLoadedUrl()).contains("lundi à 14 h 30 en l'église Saint-Epvre"));

        // made again (the screen turned), the obituaries page's link to the funerals still opens their tab
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        ActivityController<? extends Activity> made = AppTestSupport.controllerOf(activity);
        made.recreate();
        Activity again = made.get();
        WebView[] page = new WebView[1];
        assertTrue(AppTestSupport.idleUntil(() -> (page[0] = loadedPage(again, "/app/edition-nancy/avis-de-deces-du-jour")) != null, 10000));
        assertTrue(fetch(shadowOf(page[0]).getLastLoadedUrl()).contains("href=\"templatelink://goToFunerals\""));
        android.webkit.WebResourceRequest link = (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{android.webkit.WebResourceRequest.class}, (proxy, method, args) -> "getUrl".equals(method.getName()) ? android.net.Uri.parse("templatelink://goToFunerals") : null);
        assertTrue(shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], link));
        assertTrue(AppTestSupport.idleUntil(() -> ((TabLayout) again.findViewById(R.id.tab_layout)).getSelectedTabPosition() == 1, 3000));
    }

    /** The texts of all the cells of a list, scrolled through from its top. */
    private static List<String> listTexts(RecyclerView list) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppTestSupport.idleUntil(() -> false, 50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) texts(holder.itemView, texts);
        }
        return texts;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** The web view of the screen whose last loaded address ends with the path, or null. */
    private static WebView loadedPage(Activity activity, String path) {
        WebView page = null;
        for (WebView view : webViews(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url != null && url.endsWith(path)) page = view;
        }
        return page;
    }

    private static List<WebView> webViews(View view, List<WebView> out) {
        if (view instanceof WebView) out.add((WebView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void outingsGuideLinkListsTheEventsAndOpensOne() throws Exception {
        MainActivity activity = launch();
        activity.userHasClickedOnLink("/pour-sortir/concert");
        String title = "Nancy Jazz Pulsations : soirée d'ouverture";
        awaitText(activity, title);
        assertFalse(shows(activity, "La course des lacs de Gérardmer"));
        cellOf(activity, title).performClick();
        awaitText(activity, "Parc de la Pépinière, 54000 Nancy");
        assertTrue(AppTestSupport.visibleTexts(activity).stream().anyMatch(t -> t.startsWith("Du ") || t.startsWith("Le ")));

        // a website link to an event opens its detail
        activity.userHasClickedOnLink("/pour-sortir/evenement/exposition-emile-galle");
        awaitText(activity, "Exposition : Émile Gallé, maître verrier");
    }

    @Test
    public void electionPopupOfALaterStartLeadsToTheTownAlerts() throws Exception {
        MainActivity first = launch();
        // the first start of the app shows no election popup
        AppTestSupport.idleUntil(() -> false, 1000);
        assertEquals(null, first.getSupportFragmentManager().findFragmentByTag("election"));

        // the app starts again: a new process reads what the first one stored
        controller.pause().stop().destroy();
        AppTestSupport.forgetPicasso();
        BaseApplication.getApplication().onCreate();
        MainActivity activity = launch();
        assertTrue(AppTestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("election") != null, 10000));
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("election");
        assertTrue(AppTestSupport.idleUntil(() -> popup.getDialog() != null && popup.getDialog().isShowing(), 5000));
        assertNotNull(find(popup.getDialog().getWindow().getDecorView(), "Recevez les résultats des municipales dans votre commune"));
        assertEquals("municipales-2026-popup", BaseApplication.getApplication().getElectionRepository().getPopupCampaignKeyValue());

        popup.getDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.add_city_button) != null && activity.findViewById(R.id.add_city_button).isShown(), 10000));
    }

    @Test
    public void electionPortalTabShowsItsBlocksAndItsMenuOpensTheResults() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertTrue(AppTestSupport.idleUntil(() -> tabs.getTabCount() > 0 && "Élections".equals(String.valueOf(tabs.getTabAt(tabs.getTabCount() - 1).getText())), 10000));
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ElectionPortalFragment.class) != null, 10000));
        RecyclerView portal = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), ElectionPortalFragment.class).getView().findViewById(R.id.content_list_recyclerview);
        // its two blocks, from the horizontal menu's layout: the election contents, then the candidates
        assertTrue(AppTestSupport.idleUntil(() -> listTexts(portal).containsAll(List.of("Municipales 2026", "Municipales : six listes déposées à Nancy",
                "Metz : les têtes de liste débattent des transports", "Comment voter par procuration en 2026", "Les candidats",
                "Claire Dumont, tête de liste « Nancy ensemble »")), 10000));
        assertFalse(listTexts(portal).contains(STANISLAS));
        portal.scrollToPosition(0);

        // the portal's menu: the results of a town
        awaitText(activity, "Résultats à Nancy");
        find(activity.getWindow().getDecorView(), "Résultats à Nancy").performClick();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.webview) != null && shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl() != null, 10000));
        String results = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(results, results.endsWith("/elections/resultats/nancy?target=app"));
        String page = fetch(results);
        assertTrue(page, page.contains("Claire Dumont") && page.contains("41,6 %"));

        // back on the portal, its candidates link lists the candidates' contents in the election style
        activity.userHasClickedOnBackButton();
        awaitText(activity, "Les candidats");
        find(activity.getWindow().getDecorView(), "Les candidats").performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), com.e_i.presse.view.contentlist.election.ElectionContentListFragment.class) != null, 10000));
        awaitText(activity, "Claire Dumont, tête de liste « Nancy ensemble »");
        assertFalse(shows(activity, "Comment voter par procuration en 2026"));

        // the list's link to the portal opens the portal with its toolbar, its menu loaded by the activity
        View candidates = AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), com.e_i.presse.view.contentlist.election.ElectionContentListFragment.class).getView();
        find(candidates, "Municipales 2026").performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(activity.getSupportFragmentManager(), com.e_i.presse.view.contentlist.byblock.election.ElectionPortalWithToolbarFragment.class) != null, 10000));
        awaitText(activity, "Résultats à Nancy");
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void searchRefusesAnEmptyTextAndSaysWhenNothingIsFound() throws Exception {
        MainActivity activity = launch();
        search(activity, "   ");
        // an empty text keeps the dialog open and opens no result screen
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();
        AppTestSupport.idleUntil(() -> false, 300);

        search(activity, "mirabelle tramway");
        awaitText(activity, activity.getString(R.string.common_error_data));
        assertTrue(shows(activity, "mirabelle tramway"));
    }

    @Test
    public void readLaterSecondTapRemovesTheContent() throws Exception {
        MainActivity activity = launch();
        search(activity, "stanislas");
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, STANISLAS) != null, 10000));
        com.e_i.presse.helpers.readlater.ReadLaterHelper helper = BaseApplication.getApplication().getReadLaterHelper();
        cellOf(activity, STANISLAS).findViewById(R.id.read_later_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> Integer.valueOf(1).equals(helper.getNumberOfReadLaterContents().getValue()), 5000));
        cellOf(activity, STANISLAS).findViewById(R.id.read_later_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> Integer.valueOf(0).equals(helper.getNumberOfReadLaterContents().getValue()), 5000));

        activity.userHasClickedOnReadLater();
        awaitText(activity, activity.getString(R.string.common_error_data));
        assertFalse(shows(activity, STANISLAS));
    }

    @Test
    public void electionTownSearchSaysWhenNoTownMatchesAndOffersTheTownshipsOfALargeTown() throws Exception {
        MainActivity activity = launch();
        activity.userHasClickedOnAddNewTown();
        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.city_edittext) != null, 5000));
        EditText input = activity.findViewById(R.id.city_edittext);
        input.setText("Paris");
        awaitText(activity, activity.getString(R.string.search_label_noresult));

        input.setText("Metz");
        assertTrue(AppTestSupport.idleUntil(() -> cellOf(activity, "Metz (57000)") != null, 10000));
        cellOf(activity, "Metz (57000)").performClick();
        awaitText(activity, "Metz - résultats par quartier");
        assertFalse(backend.electionSubscriptions().contains("commune-57463"));
    }
}
