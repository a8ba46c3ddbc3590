package com.e_i.presse.view;

import static com.e_i.presse.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.R;
import com.e_i.presse.view.connection.ConnectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest extends AppTestBase {

    private static final String ARTICLE = "Tour de France : Nancy ville départ d'une étape en 2026";
    private static final String POLL = "Sondage : qui remportera le derby ASNL - FC Metz ?";
    private static final String GALLERY = "En images : les temps forts du Livre sur la place";
    private static final String RESTRICTED = "Grand format : la ligne Maginot, 80 ans après";
    private static final String VIDEO = "Vidéo : l'ASNL reprend l'entraînement au stade Marcel-Picot";
    private static final String FRONT_PAGE = "Toul : un camion se renverse sur l'A31, la circulation coupée";

    private Activity activity;

    // ------------------------------------------------------------ how a user moves through the screens

    /** Launches the app past its first-start onboarding and waits for the Home front page. */
    private void launch() throws Exception {
        activity = AppTestSupport.launchPastOnboarding();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains(FRONT_PAGE), 30000));
    }

    /** The view of the screen on top (the last visible fragment of the activity). */
    private View screen() {
        Fragment top = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f.isVisible() && f.getView() != null) top = f;
        return top.getView();
    }

    private static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        if (view == null || !view.isShown()) return out;
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    /** Scrolls the screen's list until the cell holding the text shows, then taps that cell. */
    private void tapCell(String text) {
        View screen = screen();
        RecyclerView list = all(screen, RecyclerView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < list.getAdapter().getItemCount() && find(screen, text) == null; i++) {
            list.scrollToPosition(i);
            AppTestSupport.idleUntil(() -> false, 100);
        }
        View view = find(screen, text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        AppTestSupport.idleUntil(() -> false, 500);
    }

    private void tap(String text) {
        TextView view = find(screen(), text);
        assertNotNull(text, view);
        view.performClick();
        AppTestSupport.idleUntil(() -> false, 500);
    }

    /** The web view of the detail page on screen, or null. */
    private WebView webView() {
        ViewPager pager = screen().findViewById(R.id.paginated_detail_viewpager);
        View page = pager != null ? currentPage(pager) : screen();
        List<WebView> webViews = all(page, WebView.class, new ArrayList<>());
        return webViews.isEmpty() ? null : webViews.get(0);
    }

    /** The HTML that the detail page on screen loaded into its web view. */
    private String html() {
        WebView webView = webView();
        ShadowWebView.LoadDataWithBaseURL data = webView == null ? null : Shadows.shadowOf(webView).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** Taps the page's link that reads the text: its address, resolved against the page's base URL, goes to the page's WebViewClient. */
    private void follow(String text) {
        assertTrue(text, AppTestSupport.idleUntil(() -> html().contains(">" + text + "</a>"), 10000));
        WebView webView = webView();
        ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL();
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>" + java.util.regex.Pattern.quote(text) + "</a>").matcher(data.data);
        assertTrue(text, link.find());
        String url = java.net.URI.create(data.baseUrl).resolve(link.group(1)).toString();
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        AppTestSupport.idleUntil(() -> false, 500);
    }

    private static View currentPage(ViewPager pager) {
        Fragment f = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
            if (!lp.isDecor && Math.abs(child.getLeft() - pager.getScrollX()) < 2) return child;
        }
        return pager;
    }

    private boolean shows(String text) {
        return find(screen(), text) != null;
    }

    // ------------------------------------------------------------ jobs

    private void back() {
        activity.onBackPressed();
        AppTestSupport.idleUntil(() -> false, 800);
    }

    /** A cell of the Home front page opens the article in the swipeable detail; the stand-in's template shows its text. */
    @Test
    public void frontPageCellOpensTheArticleAndSwipesToTheNextContent() throws Exception {
        launch();
        tapCell(ARTICLE);
        assertTrue(AppTestSupport.idleUntil(() -> html().contains("Lunéville et Rambervillers"), 10000));
        String page = html();
        assertTrue(page.contains("<h1>" + "Tour de France : Nancy ville départ d&#39;une étape en 2026</h1>"));
        assertTrue(page.contains("Les organisateurs ont dévoilé le tracé"));
        assertTrue(page.matches("(?s).*<div class=\"views\">\\d+ vues</div>.*"));
        ViewPager pager = screen().findViewById(R.id.paginated_detail_viewpager);
        int position = pager.getCurrentItem();
        assertTrue(pager.getAdapter().getCount() > position + 1);
        pager.setCurrentItem(position + 1);
        assertTrue(AppTestSupport.idleUntil(() -> pager.getCurrentItem() == position + 1, 3000));
    }

    /** A restricted content (the stand-in denies access without a subscriber session) shows its preview and the paywall. */
    @Test
    public void restrictedContentShowsThePreviewAndThePaywall() throws Exception {
        launch();
        tapCell(RESTRICTED);
        assertTrue(AppTestSupport.idleUntil(() -> html().contains("réservé aux abonnés"), 10000));
        assertFalse(html().contains("Une centaine de bénévoles"));
        assertTrue(shows("S'abonner"));
        follow("Je m'abonne");
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(((FragmentActivity) activity).getSupportFragmentManager(), com.e_i.presse.view.purchase.InAppPurchaseFragment.class) != null, 5000));
    }

    /** A subscriber who logs in from the paywall reads the whole restricted content. */
    @Test
    public void restrictedContentOpensOnceASubscriberLogsInFromThePaywall() throws Exception {
        launch();
        tapCell(RESTRICTED);
        follow("Déjà abonné ? Je me connecte");
        FragmentActivity screens = (FragmentActivity) activity;
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.fragmentOf(screens.getSupportFragmentManager(), ConnectionFragment.class) != null, 5000));
        AccountJobsTest.logIn(AppTestSupport.fragmentOf(screens.getSupportFragmentManager(), ConnectionFragment.class), "marie.martin@example.fr", "Moselle57!");
        assertTrue(AppTestSupport.idleUntil(() -> html().contains("Une centaine de bénévoles"), 15000));
        assertFalse(html().contains("réservé aux abonnés"));
    }

    /** The links inside an article page open the app's screens; a link to an outside site opens the browser. */
    @Test
    public void linksInsideTheArticlePageOpenTheAppsScreens() throws Exception {
        launch();
        tapCell(ARTICLE);
        assertTrue(AppTestSupport.idleUntil(() -> html().contains("Lunéville et Rambervillers"), 10000));
        String[][] links = {
                {"Sport", "Direct : Nancy-Seichamps reçoit Metz en rugby"}, // a keyword tag
                {"Voir tous les commentaires", "Connectez-vous pour réagir à cet article."},
                {"maire de Nancy", "Maire de Nancy et président de la Métropole du Grand Nancy."}, // an entity page
                {"Insolite", "Épinal : une mirabelle géante de 12 kilos en chocolat"}, // a section
                {"plan vélo de la Métropole", "40 kilomètres de pistes cyclables"}, // another article
        };
        for (String[] link : links) {
            follow(link[0]);
            assertTrue(link[0], AppTestSupport.idleUntil(() -> !html().contains("Lunéville et Rambervillers") && (shows(link[1]) || html().contains(link[1])), 10000));
            back();
        }
        follow("le site du Tour");
        android.content.Intent browser;
        do browser = Shadows.shadowOf(activity).getNextStartedActivity(); while (!android.content.Intent.ACTION_VIEW.equals(browser.getAction()));
        assertEquals("https://www.letour.fr/", browser.getDataString());
    }

    /** A vote is sent to WS_Voter, the results then show and the poll refuses a second vote. */
    @Test
    public void pollSendsTheVoteThenRefusesASecondOne() throws Exception {
        launch();
        tapCell(POLL);
        assertTrue(AppTestSupport.idleUntil(() -> shows("Le FC Metz"), 8000));
        tap("Le FC Metz");
        tap("Voter");
        assertTrue(AppTestSupport.idleUntil(() -> shows("Vous avez déjà voté"), 8000));
        assertTrue(shows("100 votes"));
        assertFalse(shows("Voter"));
        back();
        tapCell(POLL);
        assertTrue(AppTestSupport.idleUntil(() -> shows("101 votes"), 8000));
        assertTrue(shows("Vous avez déjà voté"));
        assertFalse(shows("Voter"));
    }

    /** The comments of the article page by page; logged out, the form asks to log in; logged in, a comment is posted. */
    @Test
    public void commentsListPageByPageAndPostingNeedsALogin() throws Exception {
        launch();
        tapCell(ARTICLE);
        assertTrue(AppTestSupport.idleUntil(() -> html().contains("Lunéville et Rambervillers"), 10000));
        tap("Lire les commentaires");
        assertTrue(AppTestSupport.idleUntil(() -> shows("Premier commentaire de la journée, vive le vélo."), 8000));
        RecyclerView list = screen().findViewById(R.id.comments_recyclerview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppTestSupport.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shows("Une belle vitrine pour la Lorraine.");
        }, 8000));
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        AppTestSupport.idleUntil(() -> false, 500);
        // logged out: no form, a way to log in
        assertFalse(screen().findViewById(R.id.comment_group).isShown());
        tap("Se connecter");
        assertTrue(AppTestSupport.idleUntil(() -> screen().findViewById(R.id.email_edittext) != null, 5000));
        ((EditText) screen().findViewById(R.id.email_edittext)).setText("jean.dupont@example.fr");
        ((EditText) screen().findViewById(R.id.password_edittext)).setText("Lorraine54!");
        screen().findViewById(R.id.connection_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> com.e_i.presse.SessionData.isUserAuthenticated(), 10000));
        AppTestSupport.idleUntil(() -> screen().findViewById(R.id.comments_recyclerview) != null, 5000);
        assertTrue(AppTestSupport.idleUntil(() -> screen().findViewById(R.id.comment_group) != null && screen().findViewById(R.id.comment_group).isShown(), 8000));
        // an empty message is not sent
        tap("Publier");
        assertNotNull(((EditText) screen().findViewById(R.id.comment_message_edittext)).getError());
        assertEquals(12, backend.commentTexts("ART-1006").size());
        ((EditText) screen().findViewById(R.id.comment_title_edittext)).setText("Vivement juillet");
        ((EditText) screen().findViewById(R.id.comment_message_edittext)).setText("Nous serons au départ avec les enfants.");
        tap("Publier");
        assertTrue(AppTestSupport.idleUntil(() -> backend.commentTexts("ART-1006").contains("Nous serons au départ avec les enfants."), 8000));
        // the sent comment leaves the form; the next one typed stays when the list is drawn again (as for a new text size)
        assertTrue(AppTestSupport.idleUntil(() -> ((EditText) screen().findViewById(R.id.comment_message_edittext)).getText().length() == 0, 5000));
        ((EditText) screen().findViewById(R.id.comment_message_edittext)).setText("Et le soleil avec nous.");
        ((RecyclerView) screen().findViewById(R.id.comments_recyclerview)).getAdapter().notifyDataSetChanged();
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals("Et le soleil avec nous.", ((EditText) screen().findViewById(R.id.comment_message_edittext)).getText().toString());
    }

    /** Whether the detail page on screen shows the text: its list is scrolled down to it, as a reader would, then back to its top. */
    private boolean pageShows(String text) {
        View page = currentPage(screen().findViewById(R.id.paginated_detail_viewpager));
        List<RecyclerView> lists = all(page, RecyclerView.class, new ArrayList<>());
        if (lists.isEmpty()) return false;
        RecyclerView list = lists.get(0);
        boolean found = find(page, text) != null;
        for (int i = 1; i < list.getAdapter().getItemCount() && !found; i++) {
            list.scrollToPosition(i);
            AppTestSupport.idleUntil(() -> false, 100);
            found = find(page, text) != null;
        }
        list.scrollToPosition(0);
        AppTestSupport.idleUntil(() -> false, 100);
        return found;
    }

    /** Taps the picture at the top of the native detail page on screen. */
    private void tapHeaderImage() {
        View page = currentPage(screen().findViewById(R.id.paginated_detail_viewpager));
        all(page, android.widget.ImageView.class, new ArrayList<>()).stream().filter(v -> v.getId() == R.id.imageview).findFirst().get().performClick();
        AppTestSupport.idleUntil(() -> false, 500);
    }

    /** From their detail screens, a video plays in its full screen player, a podcast in the audio player and a gallery shows its pictures. */
    @Test
    public void mediaOpenFullScreenFromTheirDetailScreens() throws Exception {
        String podcast = backend.rootUrl() + "/img/podcast-pate-lorrain.mp3";
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(podcast),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        List<org.robolectric.shadows.ShadowMediaPlayer> players = new ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launch();
        tapCell(VIDEO);
        assertTrue(AppTestSupport.idleUntil(() -> pageShows("Service vidéo"), 10000));
        tapHeaderImage();
        WebView player = screen().findViewById(R.id.webview_free_html);
        assertNotNull(player);
        assertTrue(AppTestSupport.idleUntil(() -> "https://www.dailymotion.com/embed/video/x8lorraine".equals(Shadows.shadowOf(player).getLastLoadedUrl()), 5000));
        back();
        back();

        tapCell(GALLERY);
        assertTrue(AppTestSupport.idleUntil(() -> pageShows(GALLERY), 8000));
        tapHeaderImage();
        assertTrue(AppTestSupport.idleUntil(() -> shows("Le chapiteau place de la Carrière."), 5000));
        ViewPager pictures = screen().findViewById(R.id.picture_view_pager);
        assertEquals(3, pictures.getAdapter().getCount());
        pictures.setCurrentItem(1);
        assertTrue(AppTestSupport.idleUntil(() -> shows("Séance de dédicaces."), 5000));
        back();
        back();

        tapCell("Podcast : les secrets du pâté lorrain");
        assertTrue(AppTestSupport.idleUntil(() -> pageShows("Studio Lorraine Info"), 10000));
        tapHeaderImage();
        assertTrue(AppTestSupport.idleUntil(() -> screen().findViewById(R.id.title_video) != null && shows("Podcast : les secrets du pâté lorrain"), 5000));
        assertTrue(AppTestSupport.idleUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, 5000));
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(podcast), players.get(players.size() - 1).getDataSource());
        // leaving the audio player stops the podcast
        back();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    /** Free HTML component: the MainActivity route a rich content's HTML block takes shows the component's page full screen. */
    @Test
    public void freeHtmlComponentOpensFullScreen() throws Exception {
        launch();
        String url = backend.rootUrl() + "/img/hackenberg-galerie.png";
        ((com.e_i.presse.view.home.MainActivity) activity).userHasClickedOnFreeHtmlComponent(url);
        AppTestSupport.idleUntil(() -> false, 500);
        WebView page = screen().findViewById(R.id.webview_free_html);
        assertTrue(AppTestSupport.idleUntil(() -> url.equals(Shadows.shadowOf(page).getLastLoadedUrl()), 5000));
        screen().findViewById(R.id.back_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains(FRONT_PAGE), 5000));
    }

    /** Rules: a content without comments lists only the header, which asks a logged-out reader to log in instead of showing the form. */
    @Test
    public void contentWithoutCommentsListsOnlyTheHeader() throws Exception {
        launch();
        tapCell(POLL);
        assertTrue(AppTestSupport.idleUntil(() -> shows("Le FC Metz"), 8000));
        View page = currentPage(screen().findViewById(R.id.paginated_detail_viewpager));
        TextView comments = find(page, "Lire les commentaires");
        comments.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> shows("Connectez-vous pour réagir à cet article."), 8000));
        RecyclerView list = screen().findViewById(R.id.comments_recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(screen().findViewById(R.id.comment_group).isShown());
        assertTrue(backend.commentTexts("SON-8002").isEmpty());
    }
}
