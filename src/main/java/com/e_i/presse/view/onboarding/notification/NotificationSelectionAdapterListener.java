/*
 * Callback from the channel adapter to its screen after a row's selection is toggled.
 */
package com.e_i.presse.view.onboarding.notification;

interface NotificationSelectionAdapterListener {

    void userHasClickedOnItem(int position);
}
