package com.e_i.presse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.e_i.presse.view.home.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest extends AppTestBase {

    private static final String FRONT_PAGE_TEXT = "Toul : un camion se renverse sur l'A31, la circulation coupée";

    @Test
    public void launcherOpensTheFrontPageUnderTheBottomTabs() throws Exception {
        Activity activity = AppTestSupport.launchPastOnboarding();

        assertTrue(activity instanceof MainActivity);
        // BaseApplication.onCreate ran to its end: the session data it fills last is there
        assertNotNull(SessionData.getAdSpacing());

        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(5, tabs.size());
        assertEquals(R.id.home, tabs.getItem(0).getItemId());
        assertTrue(tabs.findItem(R.id.home).isChecked());

        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity)
                .contains(FRONT_PAGE_TEXT), 30000));
    }
}
