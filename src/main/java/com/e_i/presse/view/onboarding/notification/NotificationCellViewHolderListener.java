/*
 * Callback from a list row to its adapter when the row's switch is toggled.
 */
package com.e_i.presse.view.onboarding.notification;

interface NotificationCellViewHolderListener {

    void userHasClickedOnSwitch(int position);
}
