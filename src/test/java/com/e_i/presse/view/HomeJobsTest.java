package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.AppTestBase;
import com.e_i.presse.AppTestSupport;
import com.e_i.presse.R;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.menu.viewitem.FormatType;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

    private static void collect(View view, List<TextView> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) out.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** First launch: the onboarding the app opens is skipped, which keeps the default edition (Nancy). */
    private Activity launch() throws Exception {
        return AppTestSupport.launchPastOnboarding();
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text (or the cell holding it, the first parent that listens to clicks) as a finger does. */
    private static void tap(Activity activity, String text) {
        assertTrue(text, AppTestSupport.idleUntil(() -> find(activity.getWindow().getDecorView(), text) != null, 10000));
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static boolean shows(Activity activity, String... texts) {
        return AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).containsAll(List.of(texts)), 15000);
    }

    /** The texts of one page of the home pager (the page a tab opens). */
    private static List<String> pageTexts(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(position, false);
        List<TextView> views = new ArrayList<>();
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        if (page != null) collect(page, views);
        List<String> texts = new ArrayList<>();
        for (TextView v : views) texts.add(v.getText().toString().trim());
        return texts;
    }

    private static void bottomTab(Activity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).findViewById(id).performClick();
    }

    private static MainActivity main(Activity activity) {
        return (MainActivity) activity;
    }

    @Test
    public void homeTabOpensTheFrontPageOfTheEditionFirstThenTheMenuPages() throws Exception {
        Activity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertTrue(AppTestSupport.idleUntil(() -> tabs.getTabCount() == 7, 10000));
        assertEquals("À la une", tabs.getTabAt(0).getText().toString());
        assertEquals("Nancy", tabs.getTabAt(2).getText().toString());
        // the front page of Nancy: its first block
        assertTrue(AppTestSupport.idleUntil(() -> pageTexts(activity, 0).contains("Toul : un camion se renverse sur l'A31, la circulation coupée"), 15000));
        // and its last block, the photo gallery of the culture section, at the end of the list
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.content_list_recyclerview);
        assertTrue(AppTestSupport.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return pageTexts(activity, 0).containsAll(List.of("En images", "Metz : le Centre Pompidou dépasse les 400 000 visiteurs"));
        }, 15000));
    }

    @Test
    public void sectionTabListsTheContentsOfItsKeyword() throws Exception {
        Activity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertTrue(AppTestSupport.idleUntil(() -> tabs.getTabCount() == 7, 10000));
        tabs.getTabAt(3).select();
        assertTrue(AppTestSupport.idleUntil(() -> pageTexts(activity, 3).containsAll(List.of(
                "Vidéo : l'ASNL reprend l'entraînement au stade Marcel-Picot")), 15000));
        assertFalse(pageTexts(activity, 3).contains("Place Stanislas : le son et lumière revient pour l'été"));
        // the burger's Économie item opens the list with its toolbar
        bottomTab(activity, R.id.menu);
        tap(activity, "Économie");
        assertTrue(shows(activity, "Sidérurgie : la vallée de la Fensch mise sur l'acier vert"));
    }

    @Test
    public void themedTabShowsItsBlocks() throws Exception {
        Activity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertTrue(AppTestSupport.idleUntil(() -> tabs.getTabCount() == 7, 10000));
        tabs.getTabAt(1).select();
        assertTrue(AppTestSupport.idleUntil(() -> pageTexts(activity, 1).contains("Podcast : les secrets du pâté lorrain"), 15000));
        // the cells with their pictures: the end of the block lies below the first screen, scroll down to it as a finger does
        String maginot = "Grand format : la ligne Maginot, 80 ans après";
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.content_list_recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount() && !pageTexts(activity, 1).contains(maginot); i++) {
            list.scrollToPosition(i);
            AppTestSupport.idleUntil(() -> false, 200);
        }
        assertTrue(pageTexts(activity, 1).contains(maginot));
    }

    @Test
    public void timelineTabListsTheLiveNewsWithItsCount() throws Exception {
        Activity activity = launch();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // the badge of the tab is the app's own text view holding the number of live news
        assertTrue(AppTestSupport.idleUntil(() -> {
            TextView badge = nav.findViewById(R.id.timeline).findViewById(R.id.menu_number_preview_textview);
            return badge != null && badge.isShown() && "3".equals(badge.getText().toString());
        }, 10000));
        bottomTab(activity, R.id.timeline);
        // each live news is shown with its headline before its title; the badge goes away once the tab is seen
        assertTrue(shows(activity, "TRAFIC - A31 : bouchons à hauteur de Pont-à-Mousson", "MÉTÉO - Canicule : la Meurthe-et-Moselle en vigilance jaune",
                "METZ - Metz : le marché couvert fermé exceptionnellement samedi"));
        assertEquals(View.GONE, nav.findViewById(R.id.timeline).findViewById(R.id.menu_number_preview_textview).getVisibility());
    }

    @Test
    public void myNewsTabShowsTheTopicsPicked() throws Exception {
        Activity activity = launch();
        bottomTab(activity, R.id.mynews);
        tap(activity, "Insolite");
        activity.findViewById(R.id.validate_button).performClick();
        assertTrue(shows(activity, "Épinal : une mirabelle géante de 12 kilos en chocolat"));
    }

    @Test
    public void townMenuLeadsToTheNewsOfATown() throws Exception {
        Activity activity = launch();
        bottomTab(activity, R.id.menu);
        AppTestSupport.idleUntil(() -> false, 3000);
        androidx.recyclerview.widget.RecyclerView burger = activity.findViewById(R.id.burger_menu_recyclerview);
        // the town item lies below the first screen of the burger: scroll down to it as a finger does
        for (int i = 0; i < burger.getAdapter().getItemCount() && find(burger, "Nos communes") == null; i++) {
            burger.scrollToPosition(i);
            AppTestSupport.idleUntil(() -> false, 200);
        }
        tap(activity, "Nos communes");
        // the towns are listed under the name of their department; a town opens the list of its keyword
        assertTrue(shows(activity, "Meurthe-et-Moselle", "Toul"));
        tap(activity, "Toul");
        assertTrue(shows(activity, "Toul : la cathédrale Saint-Étienne rouvre son cloître"));
    }

    @Test
    public void entityLinkOpensThePageOfThePerson() throws Exception {
        Activity activity = launch();
        main(activity).userHasClickedOnLink("/theme/mathieu-klein");
        assertTrue(shows(activity, "Maire de Nancy et président de la Métropole du Grand Nancy.", "Mathieu Klein présente le plan vélo de la Métropole"));
    }

    @Test
    public void highlightedFormatsListTheMultimediaContents() throws Exception {
        Activity activity = launch();
        main(activity).userHasClickedOnHighlightedFormat(FormatType.VIDEO);
        assertTrue(shows(activity, "Vidéo : la fête de la mirabelle vue du ciel"));
    }

    @Test
    public void linksOpenTheMatchingScreen() throws Exception {
        Activity activity = launch();
        // a list path
        main(activity).userHasClickedOnLink("/insolite", "Insolite");
        assertTrue(shows(activity, "Épinal : une mirabelle géante de 12 kilos en chocolat"));
        // an article
        main(activity).userHasClickedOnLink("/edition-metz/2025/06/12/metz-le-centre-pompidou-depasse-les-400-000-visiteurs");
        assertTrue(shows(activity, "Lire les commentaires"));
        // the kiosk reader path selects the kiosk tab
        main(activity).userHasClickedOnLink("/liseuse/nancy");
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertTrue(AppTestSupport.idleUntil(() -> nav.getSelectedItemId() == R.id.kiosk, 10000));
        // a site outside the app opens in the browser
        main(activity).userHasClickedOnLink("https://www.example.org/page");
        AppTestSupport.idleUntil(() -> false, 2000);
        Intent next;
        boolean browser = false;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            browser |= Intent.ACTION_VIEW.equals(next.getAction()) && "https://www.example.org/page".equals(next.getDataString());
        assertTrue(browser);
    }

    @Test
    public void listWithNoContentShowsOnlyTheNewsletterBlock() throws Exception {
        Activity activity = launch();
        main(activity).userHasClickedOnKeyword(new com.e_i.presse.businessmodel.editorial.Keyword("Rien", "/rubrique-vide", "Rien"));
        // an empty answer keeps the list and shows the answer's editorial block in it, not the "no content" view
        assertTrue(shows(activity, "Rien", "L'essentiel de la Lorraine", "Je m'inscris"));
        assertFalse(activity.findViewById(R.id.no_data_view).isShown());
    }
}
