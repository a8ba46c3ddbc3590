package com.e_i.presse.helpers.readlater;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;

public class ReadLaterBroadcastReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID_KEY = "notif_id";
    public static final String NOTIFICATION_CONTENT_KEY = "NOTIFICATION_CONTENT_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null && intent.getExtras().containsKey(
                    ReadLaterBroadcastReceiver.NOTIFICATION_CONTENT_KEY)) {
                String contentKey = intent.getExtras().getString(
                        ReadLaterBroadcastReceiver.NOTIFICATION_CONTENT_KEY);
                if (!StringUtils.isEmpty(contentKey)) {
                    AnalyticsHelper.tagClickOnReadLaterInNotification();
                    BaseApplication.getApplication().getReadLaterHelper().addReadLaterContent(contentKey);
                }
            }

            int notifId = intent.getIntExtra(NOTIFICATION_ID_KEY, -1);
            if (notifId != -1) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notifId);
                }
            }
        }
    }
}
