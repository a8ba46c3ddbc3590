/*
 * Pairs a notification model with whether the user has it selected; the flag is mutable so the
 * list and the master switch can change it in place.
 */
package com.e_i.presse.view.onboarding.notification;

import com.e_i.presse.businessmodel.NotificationModel;

class NotificationModelSelected {

    private NotificationModel notificationModel;

    private boolean isSelected;

    public NotificationModelSelected(NotificationModel notificationModel, boolean isSelected) {
        this.notificationModel = notificationModel;
        this.isSelected = isSelected;
    }

    public NotificationModel getNotificationModel() { return notificationModel; }

    public boolean isSelected() { return isSelected; }

    public void setSelected(boolean selected) { isSelected = selected; }

    @Override
    public boolean equals(Object object) {
        // Equality ignores the selection flag and compares only the wrapped models, so the same
        // channel matches whether it is selected or not.
        if(object != null && object instanceof NotificationModelSelected) {
            return notificationModel.equals( ( (NotificationModelSelected) object ).getNotificationModel() );
        }
        return false;
    }
}
