/*
 * Splits each received broadcast between two subclass hooks. The choice depends on whether the
 * session manager reports the app in the foreground.
 */
package com.ei.controls.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ei.session.EISessionManager;

public abstract class EIBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read again on each delivery, so the same receiver can take either path.
        if (EISessionManager.Companion.getInForeground()) {
            onReceiveInForeground(context, intent);
        } else {
            onReceiveInBackground(context, intent);
        }
    }

    public abstract void onReceiveInForeground(Context context, Intent intent);

    public abstract void onReceiveInBackground(Context context, Intent intent);
}
