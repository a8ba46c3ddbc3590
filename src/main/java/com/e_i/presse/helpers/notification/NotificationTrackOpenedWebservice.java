/*
 * Reports to OneSignal's notifications endpoint, through an unauthenticated HTTP PUT, that a
 * notification was opened, sending the app id, the player id and opened=true.
 */
package com.e_i.presse.helpers.notification;

import androidx.annotation.NonNull;

import com.ei.webservice.WebService;

import org.xml.sax.InputSource;

class NotificationTrackOpenedWebservice extends WebService {
    
    public NotificationTrackOpenedWebservice(@NonNull final String notificationId,
                                             @NonNull final String applicationId,
                                             @NonNull final String userId) {
        super(notificationId, null, false);
        addParameter("app_id", applicationId);
        addParameter("player_id", userId);
        addParameter("opened", Boolean.TRUE);
    }
    
    @NonNull
    @Override
    public String getBaseUrl() {
        return "https://onesignal.com/api/v1/notifications/";
    }
    
    @NonNull
    @Override
    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.PUT;
    }
    
    @Override
    public boolean needsAuthentication() {
        return false;
    }
    
    /**
     * The response body is not read; every response returns false.
     */
    @Override
    public boolean parseResponse(@NonNull final InputSource inputSource) {
        return false;
    }
}
