package com.e_i.presse.view.onboarding;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.view.ActivityBase;
import com.e_i.presse.view.onboarding.frontpages.FrontPageSelectionFragment;
import com.e_i.presse.view.onboarding.notification.NotificationSelectionFragment;

/**
 * Onboarding of the first launch (or of an update): the choice of the front page, then of the notifications.
 */
public class OnBoardingActivity extends ActivityBase implements FrontPageSelectionFragment.Listener, NotificationSelectionFragment.Listener {

    private static final String FRONT_PAGE_SELECTION_TAG = "front_page_selection";
    private static final String NOTIFICATION_SELECTION_TAG = "notification_selection";

    @Override
    public int getActivityLayout() {
        return R.layout.activity_on_boarding_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FrontPageSelectionFragment frontPageSelectionFragment = new FrontPageSelectionFragment();
            frontPageSelectionFragment.isInSettingsMode = false;
            addFragmentToViewId(frontPageSelectionFragment, R.id.fragment_holder, FRONT_PAGE_SELECTION_TAG);
        }
    }

    @Override
    public void handleDeepLink(Uri data) {
        // No deep link during the onboarding
    }

    @Override
    public void setStatusBarBackgroundColor(boolean shouldColorize) {
    }

    @Override
    public void userHasClickedOnBackButton() {
        onBackPressed();
    }

    /* FrontPageSelectionFragment.Listener */
    @Override
    public void userHasClickedOnFinish() {
        // The front page is chosen: next step, the notifications
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(FRONT_PAGE_SELECTION_TAG);
        NotificationSelectionFragment notificationSelectionFragment = new NotificationSelectionFragment();
        notificationSelectionFragment.isInSettingsMode = false;
        addFragmentToViewIdAndToBackstack(currentFragment, notificationSelectionFragment, R.id.fragment_holder, NOTIFICATION_SELECTION_TAG);
    }

    /* NotificationSelectionFragment.Listener */
    @Override
    public void userHasClickedOnTerminate() {
        SessionData.setOnBoardingHasBeenDisplayed(true);
        finish();
    }

    @Override
    public void getNotificationListHasFailed() {
        Toast.makeText(getBaseContext(), getString(R.string.commun_error_connexion), Toast.LENGTH_SHORT).show();
        // The notifications can still be chosen later from the settings
        SessionData.setOnBoardingHasBeenDisplayed(true);
        finish();
    }
}
