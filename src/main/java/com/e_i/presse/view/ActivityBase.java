/*
 * Base activity that pushes fragments onto the back stack with custom animations and handles deep
 * links. Intents that arrive through onNewIntent go to checkForDeepLink, which passes VIEW intents
 * with data to the subclass's handleDeepLink. It then reports notification-open extras to
 * OneSignalHelper and AnalyticsHelper and empties the intent. Permission results go to the
 * application's location helper before the superclass sees them.
 */
package com.e_i.presse.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;

public abstract class ActivityBase extends com.e_i.presse.core.view.ActivityBase implements FragmentBaseListener {
  /**
   * The next fragment is added on top rather than replacing the current one, which is only hidden,
   * so it keeps its state and reappears when the entry is popped; a target view id of 0 makes the
   * call do nothing.
   */
  public void addFragmentToViewIdAndToBackstack(Fragment currentFragment, @NonNull Fragment nextFragmentState, int targetViewId, String targetFragmentTag) {
    if (targetViewId != 0) {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.fragment_enter_animation, R.anim.fragment_exit_animation, R.anim.fragment_pop_enter_animation, R.anim.fragment_pop_exit_animation)
        .add(targetViewId, nextFragmentState, targetFragmentTag)
        .addToBackStack(targetFragmentTag)
        .setPrimaryNavigationFragment(nextFragmentState);

      // A null current fragment, as for the first screen, means nothing is hidden.
      if (currentFragment != null) {
        fragmentTransaction.hide(currentFragment);
      }

      fragmentTransaction.commit();
    }
  }

  /**
   * Acts only on ACTION_VIEW intents carrying a data URI; null intents and other actions are
   * ignored.
   */
  public void checkForDeepLink(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if (!StringUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
        Uri data = intent.getData();
        if (data != null) {
          handleDeepLink(data);

          // Additional logic for notifications
          if (intent.getExtras() != null && intent.hasExtra("notification_id")) {
            // A notification id is needed before anything is tracked; the title is needed only for
            // the analytics tag.
            String notificationId = intent.getExtras().getString("notification_id");
            if (!StringUtils.isEmpty(notificationId)) {
              OneSignalHelper.trackNotificationOpened(notificationId);
              String notificationTitle = intent.getExtras().getString("notification_title");
              if (!StringUtils.isEmpty(notificationTitle)) {
                AnalyticsHelper.tagClickOnNotification(notificationTitle, notificationId);
              }
            }
          }
          // Clear the intent
          intent.setAction("");
          // Emptying the action, data and extras on the same intent object makes a second call
          // with that intent a no-op, so a link is not handled twice.
          intent.setData(null);
          intent.replaceExtras(new Bundle());
        }
      }
    }
  }

  /**
   * Called before the notification tracking in checkForDeepLink.
   */
  public abstract void handleDeepLink(Uri data);

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    checkForDeepLink(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The location helper sees the result before the superclass handler runs.
    BaseApplication.getApplication().getLocationHelper().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
