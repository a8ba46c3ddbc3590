/*
 * Builds and binds one row of the notification channel list, made of a title and a switch. The
 * adapter creates each holder through newInstance, passing itself as listener, and calls
 * onBindViewHolder on every bind. A user toggle comes back through onCheckedChanged, which
 * forwards only the adapter position, so the adapter is the one that flips the stored selection.
 */
package com.e_i.presse.view.onboarding.notification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

import java.lang.ref.WeakReference;

class NotificationCellViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

    /**
     * Held weakly so the row does not keep its listener alive; once the listener is cleared,
     * switch changes are dropped.
     */
    private final WeakReference<NotificationCellViewHolderListener> listenerWeakReference;

    private CustomTextView notificationTitleTextView;

    private SwitchCompat notificationSwitch;

    private NotificationCellViewHolder (View itemView, NotificationCellViewHolderListener listener) {
        super(itemView);
        listenerWeakReference = new WeakReference<>(listener);
        notificationTitleTextView = itemView.findViewById(R.id.notification_channel_title);
        notificationSwitch = itemView.findViewById(R.id.notification_channel_switch);
    }

    public void onBindViewHolder (NotificationModelSelected notificationModel) {
        // A null model shows an empty title and an unchecked switch.
        setNotificationText((notificationModel != null ? notificationModel.getNotificationModel().getTitle() : ""));
        // The listener is detached while the state is set, so binding a recycled row does not
        // report a user click.
        notificationSwitch.setOnCheckedChangeListener(null);
        notificationSwitch.setChecked(notificationModel != null && notificationModel.isSelected());
        notificationSwitch.setOnCheckedChangeListener(this);
    }

    public static NotificationCellViewHolder newInstance(ViewGroup parentView, NotificationCellViewHolderListener listener) {
        return new NotificationCellViewHolder(ViewUtils.INSTANCE.inflateView(parentView, R.layout.notification_list_item), listener);
    }

    private void setNotificationText(String notificationText) {
        notificationTitleTextView.setText(notificationText);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchActivated) {
        if(listenerWeakReference != null && listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnSwitch(getAdapterPosition());
        }
    }
}
