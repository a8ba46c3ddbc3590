/*
 * Turns each OneSignal push into a locally built Android notification in place of the one
 * OneSignal would show. remoteNotificationReceived first makes sure the default channel exists
 * with the app's custom sound. It then parses the raw payload and picks the tap target, either
 * MainActivity or a deep link. On a background thread it downloads the large icon, builds the
 * notification with an optional read-later action and posts it. Finally it completes the OneSignal
 * event with null.
 */
package com.e_i.presse.helpers.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.readlater.ReadLaterBroadcastReceiver;
import com.e_i.presse.utils.IntentUtils;
import com.e_i.presse.view.home.MainActivity;
import com.ei.utils.Log;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configure OneSignal to trigger a local notification when receiving remote notifications (push)
 */
public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * Used both to create the channel and to build every notification, so both uses always refer
     * to the same channel.
     */
    private static final String DEFAULT_CHANNEL_ID = "default_channel_id";
    
    /**
     * Downloads and decodes an image on the calling thread, so it blocks while the image loads.
     * Returns null for a null or empty URL and for any failure while connecting or reading, which
     * is only logged. BitmapFactory also yields null when the bytes are not a decodable image.
     */
    @Nullable
    private Bitmap getBitmap(@Nullable final String url) {
        if (!StringUtils.isEmpty(url)) {
            try {
                @NonNull final URL input = new URL(url);
                
                final URLConnection connection = input.openConnection();
                
                final InputStream in = connection.getInputStream();
                
                return BitmapFactory.decodeStream(in);
            } catch (Throwable t) {
                Log.w("Could not download image!");
            }
        }
        return null;
    }
    
    /**
     * Looks up a raw resource named notification_sound at runtime. getIdentifier returns 0 when no
     * such resource exists, and then null is returned as the sound.
     */
    @Nullable
    private Uri getSound(@NonNull final Context context) {
        @NonNull final String packageName = context.getPackageName();
        
        final int resId = context.getResources().getIdentifier("notification_sound", "raw", packageName);
        if (resId != 0) {
            return Uri.parse("android.resource://" + packageName + "/" + resId);
        }
        return null;
    }
    
    /**
     * Scales a bitmap to fit the platform's large-icon dimensions while keeping its aspect ratio.
     * A null input gives null, and an image already within both limits comes back unchanged. Any
     * error while reading the dimensions or scaling returns the original bitmap.
     */
    @Nullable
    private Bitmap resizeBitmapForLargeIconArea(@Nullable final Bitmap bm,
                                                @NonNull final Context context) {
        if (bm == null) {
            return null;
        }
        
        try {
            int position = android.R.dimen.notification_large_icon_height;
            final int imageMaxHeight = (int) context.getResources().getDimension(position);
            
            position = android.R.dimen.notification_large_icon_width;
            final int imageMaxWidth = (int) context.getResources().getDimension(position);
            
            final int imageHeight = bm.getHeight();
            final int imageWidth = bm.getWidth();
            
            if (imageWidth <= imageMaxWidth && imageHeight <= imageMaxHeight) {
                return bm;
            }
            int newHeight;
            int newWidth;
            
            // The longer side is pinned to its limit and the other side is scaled by the ratio.
            // For a 200x100 image with 64x64 limits, width is longer, the ratio is 0.5, and the
            // result is 64x32. A square image takes both limits directly.
            if (imageHeight > imageWidth) {
                final float ratio = (imageWidth / (float) imageHeight);
                newHeight = imageMaxHeight;
                newWidth = (int) (imageMaxHeight * ratio);
            } else if (imageWidth > imageHeight) {
                final float ratio = (imageHeight / (float) imageWidth);
                newHeight = (int) (imageMaxWidth * ratio);
                newWidth = imageMaxWidth;
            } else {
                newHeight = imageMaxHeight;
                newWidth = imageMaxWidth;
            }
            
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        } catch (final Throwable e) {
            return bm;
        }
    }
    
    @Override
    public void remoteNotificationReceived(@NonNull final Context context, @NonNull final OSNotificationReceivedEvent notificationReceivedEvent) {
        final OSNotification notification = notificationReceivedEvent.getNotification();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @Nullable final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                
                final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID);
                // A missing channel is created with the custom sound. An existing channel without
                // a sound is given the sound and registered again. A channel that already has a
                // sound is left untouched.
                if (notificationChannel == null) {
                    // Create channel
                    final CharSequence name = context.getString(R.string.push_label_title);
                    final String description = context.getString(R.string.setting_notification_title);
                    
                    final NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(description);
                    
                    final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    
                    channel.setSound(getSound(context), audioAttributes);
                    
                    notificationManager.createNotificationChannel(channel);
                } else if (notificationChannel.getSound() == null) {
                    // Update existing channel without sound
                    final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    
                    notificationChannel.setSound(getSound(context), audioAttributes);
                    
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
        
        // The OneSignal id and the notification body later go onto the tap intent as extras; the
        // body travels under TITLE_KEY.
        @NonNull final String notificationId = notification.getNotificationId();
        @Nullable final String title = notification.getBody();
        
        // Random ID for each notification
        final int notifId = new Random().nextInt();
        
        // If the raw payload is not valid JSON, the exception is only logged and data stays null.
        // No local notification is then posted, although the event is still completed below.
        JSONObject data = null;
        try {
            data = new JSONObject(notification.getRawPayload());
        } catch (@NonNull final JSONException e) {
            Log.w(e);
        }
        
        if (data != null) {
            @Nullable String contentKey = "";
            
            // Tapping opens MainActivity unless the additional data holds a deepLink that
            // IntentUtils.isIntentSafe accepts, in which case the ACTION_VIEW intent replaces it.
            @Nullable Intent intent = new Intent(context, MainActivity.class);
            
            // Check if we have a specific "deep link"
            @Nullable final JSONObject additionalData = notification.getAdditionalData();
            if (additionalData != null) {
                @Nullable final String deepLink = additionalData.optString("deepLink", null);
                if (!StringUtils.isEmpty(deepLink)) {
                    final Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    if (IntentUtils.isIntentSafe(deepLinkIntent)) {
                        intent = deepLinkIntent;
                    }
                }
                // optString without a fallback gives an empty string when key is absent, and an
                // empty key means no read-later action is added.
                contentKey = additionalData.optString("key");
            }
            
            intent.putExtra(OneSignalHelper.NOTIFICATION_ID_KEY, notificationId);
            intent.putExtra(OneSignalHelper.TITLE_KEY, title);
            
            // notifId doubles as the request code, so each notification gets its own
            // PendingIntent. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an
            // earlier notification's intent.
            final PendingIntent contentPendingIntent = PendingIntent.getActivity(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            @Nullable final String message = data.optString("alert", null);
            @NonNull final JSONObject finalData = data;
            @NonNull final String finalContentKey = contentKey;
            (new Thread(() -> {
                
                // Runs on a new thread because getBitmap performs a blocking download. Everything
                // it reads is captured as final locals before the thread starts.
                @NonNull final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                        .setContentIntent(contentPendingIntent)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(ContextCompat.getColor(context, R.color.main))
                        .setContentText(message)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setSound(getSound(context))
                        .setTicker(message)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setPriority(osPriorityToAndroidPriority(finalData.optInt("pri", 6)));
                
                // The read-later action appears only when the push carried a non-empty key. Its
                // broadcast carries that key and notifId, the same id passed to notify. notifId is
                // also the request code, which keeps the actions of different notifications apart.
                if (!StringUtils.isEmpty(finalContentKey)) {
                    final Intent readLaterIntent = new Intent(context, ReadLaterBroadcastReceiver.class);
                    readLaterIntent.setAction("com.e_i.presse.READLATER");
                    readLaterIntent.putExtra("NOTIFICATION_CONTENT_KEY", finalContentKey);
                    readLaterIntent.putExtra("notif_id", notifId);
                    
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            notifId,
                            readLaterIntent,
                            PendingIntent.FLAG_IMMUTABLE);
                    builder.addAction(R.drawable.ic_read_later_filled_grey,
                            context.getString(R.string.common_action_read_later),
                            pendingIntent);
                }
                
                builder.setSmallIcon(R.drawable.ic_notification_small);
                
                // bicon is an optional large-icon URL. With no URL or a failed download, the
                // notification has no large icon.
                final Bitmap icon = getBitmap(finalData.optString("bicon", null));
                if (icon != null) {
                    builder.setLargeIcon(resizeBitmapForLargeIconArea(icon, context));
                }
                
                final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                @SuppressLint("MissingPermission") final Notification n = builder.build();
                notificationManager.notify(notifId, n);
            })).start();
        }
        
        // Passing null to complete tells OneSignal not to display its own notification. This runs
        // at once, without waiting for the background thread.
        notificationReceivedEvent.complete(null);
    }
    
    /**
     * Maps the payload priority to NotificationCompat priorities -2 to 2: 10 and above give 2, 8-9
     * give 1, 6-7 give 0, 4-5 give -1, and anything lower gives -2. The fallback of 6, used when
     * pri is absent, therefore yields 0, the default priority.
     */
    private static int osPriorityToAndroidPriority(final int priority) {
        if (priority > 9) {
            return 2;
        }
        if (priority > 7) {
            return 1;
        }
        if (priority > 5) {
            return 0;
        }
        if (priority > 3) {
            return -1;
        } else {
            return -2;
        }
    }
}
