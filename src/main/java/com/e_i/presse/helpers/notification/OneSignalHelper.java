/*
 * Keeps OneSignal's device tags, in-app message triggers and privacy consent in step with the
 * app's stored notification and election subscriptions. Tag updates are JSON objects built with
 * setValue, where "1" marks a subscribed key and the empty INAPP_VALUE_NONE deletes it. initialize
 * rebuilds the whole tag set from the repositories once OneSignal returns the current tags. Only
 * subscribe and the trigger methods check the session's tracking authorisation. A static field
 * records the last displayed in-app message id, and opened notifications are reported through
 * NotificationTrackOpenedWebservice.
 */
package com.e_i.presse.helpers.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.log.LogHelper;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.NotificationModelRepository;
import com.onesignal.OSInAppMessage;
import com.onesignal.OSInAppMessageLifecycleHandler;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage push notifications
 * Notion of subscription tags vs local ones
 * - a subscription tag (see variables starting with INAPP_UC3_SUBSCRIPTION_*) is triggered only within OneSignal. It is used for "in app messages" (PopUp).
 * - a local tag is sent to OneSignal as a tag.
 * <p>
 * UC = "in App" Scénario
 */
@SuppressWarnings({"WeakerAccess"})
public class OneSignalHelper {
    // As a tag value this deletes the tag in OneSignal; as a trigger value it marks the empty
    // state, such as an account that is neither connected nor anonymous.
    public static final String INAPP_VALUE_NONE = "";
    
    /**
     * UC1
     */
    public static final String INAPP_UC1_KEY = "purchase";
    // Values for the purchase trigger set by triggerPurchaseScenario.
    public static final String INAPP_UC1_ABANDONED = "abandonned";
    public static final String INAPP_UC1_COMPLETED = "completed";
    
    /**
     * UC3
     */
    public static final String INAPP_UC3_ACCOUNT_KEY = "account";
    // tags
    public static final String INAPP_UC3_ANONYMOUS = "anonymous";
    // Values for the account and subscription triggers set in triggerAnonymousUser.
    public static final String INAPP_UC3_CONNECTED = "connected";
    public static final String INAPP_UC3_SUBSCRIPTION_KEY = "subscription";
    public static final String INAPP_UC3_SUBSCRIPTION_TRUE = "true";
    public static final String INAPP_UC3_SUBSCRIPTION_FALSE = "false";
    
    /**
     * UC4 FrontPage
     */
    public static final String INAPP_UC4_KEY = "homepage";
    
    /**
     * UC6 Notifications
     */
    public static final String INAPP_UC6_KEY = "notification";
    // Values for the notification trigger chosen by triggerNotification.
    public static final String INAPP_UC6_AUTHORIZED = "authorized";
    public static final String INAPP_UC6_SUBSCRIBED = "subscribed";
    
    // Intent extra keys under which NotificationServiceExtension stores the OneSignal notification
    // id and the push body.
    public static final String NOTIFICATION_ID_KEY = "notification_id";
    public static final String TITLE_KEY = "notification_title";
    
    // Id of the most recently displayed in-app message, written by the lifecycle handler from
    // setInAppMessageClickHandler. It stays empty until a message is shown.
    @NonNull
    private static String inAppMessageId = INAPP_VALUE_NONE;
    
    // Sends all entries in one call, only when tracking is authorised and the map is not empty.
    // setValue drops any entry whose key is null or empty.
    public static void subscribe(@Nullable final Map<String, String> tags) {
        if (isOneSignalAuthorised() && tags != null && !tags.isEmpty()) {
            @NonNull final JSONObject subscriptionTagsObject = new JSONObject();
            
            for (@NonNull final Map.Entry<String, String> entry : tags.entrySet()) {
                setValue(subscriptionTagsObject, entry.getKey(), entry.getValue());
            }
            
            OneSignal.sendTags(subscriptionTagsObject);
        }
    }
    
    // Sets each listed key to "1" when subscribing, or to the empty value, which deletes the tag,
    // when unsubscribing, all in one sendTags call. A null or empty list sends nothing.
    private static void handleSubscription(@Nullable final List<String> list, final boolean subscribe) {
        if (list != null && !list.isEmpty()) {
            @NonNull final JSONObject jsontags = new JSONObject();
            final String activeValue = (subscribe ? "1" : INAPP_VALUE_NONE);
            
            for (@Nullable final String key : list) {
                setValue(jsontags, key, activeValue);
            }
            
            OneSignal.sendTags(jsontags);
        }
    }
    
    public static void subscribeToElectionChannel(@Nullable final List<String> list) {
        handleSubscription(list, true);
    }
    
    public static void unsubscribeToElectionsChannels(@Nullable final List<String> list) {
        handleSubscription(list, false);
    }
    
    // Builds one tag update that first sets every stored key to empty and then every new key to
    // "1". Later puts overwrite earlier ones, so a key in both lists stays subscribed: old [a, b]
    // and new [b, c] give {a: "", b: "1", c: "1"}. The new list is then stored before
    // triggerNotification reads it.
    public static void handleUserSubscription(@Nullable final List<NotificationModel> models) {
        @NonNull JSONObject jsontags = new JSONObject();
        
        @NonNull final NotificationModelRepository notificationModelRepository = BaseApplication.getApplication().getNotificationModelRepository();
        
        @Nullable final List<NotificationModel> oldNotificationModels = notificationModelRepository.getSubscribedNotificationModelsValue();
        
        // Remove old NM
        if (oldNotificationModels != null && oldNotificationModels.size() > 0) {
            for (@NonNull final NotificationModel nm : oldNotificationModels) {
                setValue(jsontags, nm.getKey(), INAPP_VALUE_NONE);
            }
        }
        
        // Add new
        if (models != null && models.size() > 0) {
            for (@NonNull final NotificationModel nm : models) {
                setValue(jsontags, nm.getKey(), "1");
            }
        }
        
        OneSignal.sendTags(jsontags);
        
        notificationModelRepository.setSubscribedNotificationModels(models);
        
        triggerNotification();
    }
    
    // Starts OneSignal with the configured app id and location sharing off, then fetches the
    // current tags asynchronously to resynchronise them. Any exception thrown during setup is
    // caught and ignored.
    public static void initialize(@NonNull final Context context) {
        try {
            OneSignal.initWithContext(context);
            OneSignal.setAppId(ApplicationData.getOneSignalApplicationKey());
            
            // Disable location sharing
            OneSignal.setLocationShared(false);
            // Get tags to post local data
            OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
                
                @Override
                public void tagsAvailable(final JSONObject tags) {
                    // Every existing tag without the "User_" prefix is blanked, then stored
                    // notification model keys and election channels are set back to "1". A single
                    // send thus deletes stale server tags and resends the local subscriptions.
                    boolean hasChanges = false;
                    
                    if (tags != null) {
                        @NonNull final NotificationModelRepository notificationModelRepository = BaseApplication.getApplication().getNotificationModelRepository();
                        @Nullable final List<NotificationModel> oldNotificationModels = notificationModelRepository.getSubscribedNotificationModelsValue();
                        
                        @NonNull final List<ElectionSubscription> oldElections = BaseApplication.getApplication().getElectionRepository().getSubscriptionListValue();
                        
                        if (tags.length() > 0) {
                            @NonNull final Iterator<String> iterator = tags.keys();
                            while (iterator.hasNext()) {
                                final String key = iterator.next();
                                // Tags starting with "User_" are kept
                                if (!key.startsWith("User_")) {
                                    setValue(tags, key, INAPP_VALUE_NONE);
                                }
                            }
                        }
                        
                        // Update local subscriptions with their ids
                        if (oldNotificationModels != null && !oldNotificationModels.isEmpty()) {
                            for (@NonNull final NotificationModel nm : oldNotificationModels) {
                                setValue(tags, nm.getKey(), "1");
                            }
                            // Only stored notification models set hasChanges, so election channels
                            // alone never trigger the permission prompt.
                            hasChanges = true;
                        }
                        
                        if (!oldElections.isEmpty()) {
                            for (@NonNull final ElectionSubscription election : oldElections) {
                                if (election.getChannelList() != null && !election.getChannelList().isEmpty()) {
                                    for (@NonNull final String channel : election.getChannelList()) {
                                        setValue(tags, channel, "1");
                                    }
                                }
                            }
                        }
                    }
                    if (hasChanges) {
                        requestSystemPermission();
                    }
                    // Resend all local data!
                    OneSignal.sendTags(tags);
                }
            });
        } catch (@NonNull final Exception e) {
            // do nothing
        }
    }
    
    // Installs the caller's click handler together with a lifecycle handler. On each displayed
    // in-app message, that handler stores the message id and reports it to analytics.
    public static void setInAppMessageClickHandler(@NonNull final OneSignal.OSInAppMessageClickHandler handler) {
        OneSignal.setInAppMessageClickHandler(handler);
        
        OneSignal.setInAppMessageLifecycleHandler(new OSInAppMessageLifecycleHandler() {
            @Override
            public void onDidDisplayInAppMessage(@NonNull final OSInAppMessage inAppMessage) {
                setInAppMessageId(inAppMessage.getMessageId());
                AnalyticsHelper.tagInAppMessageDisplayed(inAppMessage.getMessageId());
            }
        });
    }
    
    // To withdraw, consent is granted first if missing so the tag removal in emptySubscription can
    // be sent. It is then revoked from whichever callback OneSignal invokes, success or failure.
    public static void shareConsent(final boolean userConsent) {
        if (!userConsent) {
            if (!OneSignal.userProvidedPrivacyConsent()) {
                OneSignal.provideUserConsent(true);
            }
            emptySubscription(new OneSignal.ChangeTagsUpdateHandler() {
                @Override
                public void onSuccess(final JSONObject tags) {
                    OneSignal.provideUserConsent(false);
                }
                
                @Override
                public void onFailure(final OneSignal.SendTagsError error) {
                    OneSignal.provideUserConsent(false);
                }
            });
        } else {
            OneSignal.provideUserConsent(true);
        }
    }
    
    /**
     * Puts the tag value when the key is not empty
     */
    private static void setValue(@Nullable final JSONObject json, @Nullable final String key, final String value) {
        if (json != null && !StringUtils.isEmpty(key)) {
            try {
                json.put(key, value);
            } catch (@NonNull final JSONException e) {
                // do nothing
            }
        }
    }
    
    // Deletes every stored notification model tag and election channel tag in one sendTags call
    // with the given handler, and marks the stored elections as unsubscribed. It then clears the
    // stored model and city lists right away, without waiting for the handler.
    private static void emptySubscription(@Nullable final OneSignal.ChangeTagsUpdateHandler handler) {
        @NonNull final JSONObject jsontags = new JSONObject();
        
        @NonNull final NotificationModelRepository notificationModelRepository = BaseApplication.getApplication().getNotificationModelRepository();
        
        @Nullable final List<NotificationModel> oldNotificationModels = notificationModelRepository.getSubscribedNotificationModelsValue();
        
        // Remove old NM
        if (oldNotificationModels != null && !oldNotificationModels.isEmpty()) {
            for (@NonNull final NotificationModel nm : oldNotificationModels) {
                setValue(jsontags, nm.getKey(), INAPP_VALUE_NONE);
            }
        }
        
        // Remove old subscriptions
        @NonNull final ElectionRepository electionRepository = BaseApplication.getApplication().getElectionRepository();
        
        @NonNull final List<ElectionSubscription> oldElections = electionRepository.getSubscriptionListValue();
        
        if (!oldElections.isEmpty()) {
            for (@NonNull final ElectionSubscription election : oldElections) {
                if (election.getChannelList() != null && !election.getChannelList().isEmpty()) {
                    for (@NonNull final String channel : election.getChannelList()) {
                        setValue(jsontags, channel, INAPP_VALUE_NONE);
                    }
                }
            }
            electionRepository.updateSubscription(oldElections, false);
        }
        
        OneSignal.sendTags(jsontags, handler);
        
        notificationModelRepository.setSubscribedNotificationModels(new ArrayList<>());
        
        electionRepository.saveCityList(new ArrayList<>());
    }
    
    /**
     * Track notification opened
     */
    public static void trackNotificationOpened(@Nullable final String notificationId) {
        if (!StringUtils.isEmpty(notificationId)) {
            if (OneSignal.getDeviceState() == null || OneSignal.getDeviceState().getUserId() == null) {
                // Wait for player_id
                OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                    @Override
                    public void onOSSubscriptionChanged(final OSSubscriptionStateChanges stateChanges) {
                        if (stateChanges.getTo().getUserId() != null) {
                            new NotificationTrackOpenedWebservice(notificationId, ApplicationData.getOneSignalApplicationKey(), stateChanges.getTo().getUserId()).start();
                        }
                        
                        // OneSignal may call this while it loops over its observers: remove it after that loop
                        new Handler(Looper.getMainLooper()).post(() -> OneSignal.removeSubscriptionObserver(this));
                    }
                });
            } else {
                new NotificationTrackOpenedWebservice(notificationId,
                        ApplicationData.getOneSignalApplicationKey(),
                        OneSignal.getDeviceState().getUserId()).start();
            }
        }
    }
    
    /**
     * Specific trigger for frontpage
     */
    public static void triggerHomePage(@Nullable final String url) {
        if (isOneSignalAuthorised() && !StringUtils.isEmpty(url)) {
            OneSignal.addTrigger(INAPP_UC4_KEY, url);
        }
    }
    
    /**
     * Specific trigger for the selected frontpage
     */
    public static void triggerHomePage() {
        // Uses the front page currently selected in the screen layout repository. Nothing is
        // triggered when none is selected or its URL is empty.
        if (isOneSignalAuthorised()) {
            @Nullable final FrontPageLayout frontPageSelected = BaseApplication.getApplication().getScreenLayoutRepository().getSelectedFrontPageValue();
            if (frontPageSelected != null && !StringUtils.isEmpty(frontPageSelected.getUrl())) {
                OneSignal.addTrigger(INAPP_UC4_KEY, frontPageSelected.getUrl());
            }
        }
    }
    
    // account becomes connected when authenticated, else anonymous when isAnonymous, else empty;
    // subscription becomes "true" or "false" from hasPush. For example, false, true, false gives
    // account=anonymous and subscription=false.
    public static void triggerAnonymousUser(final boolean isAuthenticated,
                                            final boolean isAnonymous,
                                            final boolean hasPush) {
        if (isOneSignalAuthorised()) {
            OneSignal.addTrigger(INAPP_UC3_ACCOUNT_KEY, isAuthenticated ? INAPP_UC3_CONNECTED : isAnonymous ? INAPP_UC3_ANONYMOUS : INAPP_VALUE_NONE);
            OneSignal.addTrigger(INAPP_UC3_SUBSCRIPTION_KEY, hasPush ? INAPP_UC3_SUBSCRIPTION_TRUE : INAPP_UC3_SUBSCRIPTION_FALSE);
        }
    }
    
    // Fires the purchase trigger with a state such as INAPP_UC1_ABANDONED or INAPP_UC1_COMPLETED,
    // only when tracking is authorised and the state is not null.
    public static void triggerPurchaseScenario(@Nullable final String state) {
        if (isOneSignalAuthorised() & state != null) {
            OneSignal.addTrigger(INAPP_UC1_KEY, state);
        }
    }
    
    /**
     * Specific trigger for the notification authorization state
     */
    public static void triggerNotification() {
        // Unlike the other triggers, this one also fires without authorisation, and then sets the
        // trigger to empty. With authorisation, it is subscribed when any notification model is
        // stored and authorized when none is.
        if (isOneSignalAuthorised()) {
            @Nullable final List<NotificationModel> subscribedModels = BaseApplication.getApplication().getNotificationModelRepository().getSubscribedNotificationModelsValue();
            if (subscribedModels != null && subscribedModels.size() > 0) {
                OneSignal.addTrigger(INAPP_UC6_KEY, INAPP_UC6_SUBSCRIBED);
            } else {
                OneSignal.addTrigger(INAPP_UC6_KEY, INAPP_UC6_AUTHORIZED);
            }
        } else {
            OneSignal.addTrigger(INAPP_UC6_KEY, INAPP_VALUE_NONE);
        }
    }
    
    // Refreshes the notification, selected front page and purchase triggers in that order; the
    // purchase trigger is skipped for a null status.
    public static void triggerInAppMessages(@Nullable final String purchaseStatus) {
        triggerNotification();
        triggerHomePage();
        triggerPurchaseScenario(purchaseStatus);
    }
    
    // A missing user authorisation counts as not authorised.
    private static boolean isOneSignalAuthorised() {
        return (SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
    }
    
    // Shows the system push permission prompt without falling back to the settings page. It logs
    // the answer through LogHelper at INFO level, with a new Exception supplying the stack.
    public static void requestSystemPermission() {
        OneSignal.promptForPushNotifications(false, new OneSignal.PromptForPushNotificationPermissionResponseHandler() {
            @Override
            public void response(final boolean accepted) {
                LogHelper.logCrash(new Exception(), "OneSignal system prompt: " + accepted, LogHelper.LogLevel.INFO);
            }
        });
    }
    
    private static void setInAppMessageId(@NonNull final String inAppMessageId) {
        OneSignalHelper.inAppMessageId = inAppMessageId;
    }
    
    @NonNull
    public static String getInAppMessageId() {
        return inAppMessageId;
    }
}
