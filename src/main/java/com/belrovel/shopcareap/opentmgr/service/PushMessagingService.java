/*
 * Handles each incoming Firebase data message in one pass. It reads the authevent and alert
 * entries and runs Common.loadUserConfig ahead of Common.setPushData and the showPushToast check.
 * It may toast the alert, then posts a high-priority notification whose tap reopens
 * WebViewActivity.
 */
package com.belrovel.shopcareap.opentmgr.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belrovel.otplibrary.utils.L;
import com.belrovel.shopcareap.opentmgr.R;
import com.belrovel.shopcareap.opentmgr.WebViewActivity;
import com.belrovel.shopcareap.opentmgr.common.Common;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages (authevent, alert): stores the authevent for WebViewActivity through
 * Common.setPushData, posts a notification on channel-01 that opens WebViewActivity with
 * RECEIVE_STATUS_FROM_GCM, and shows the alert as a toast when showPushToast is set.
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Fixed id: each push replaces the previous push's notification instead of adding another.
     */
    private static final int PUSH_NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A missing entry gives null. authEvent is stored even then, and a null alert skips the
        // toast and leaves the notification without body text.
        String authEvent = data.get(Common.INTENT_KEY_PUSH_EVENT);
        String alert = data.get(Common.INTENT_KEY_PUSH_ALERT);
        L.i("onMessageReceived(), authevent : " + authEvent + ", alert : " + alert);

        Common.loadUserConfig(this);
        Common.setPushData(this, authEvent);

        if (Common.showPushToast && alert != null) {
            Common.showToastWithOnUiThreadToLong(this, alert);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Runs on every message; recreating a channel whose id already exists keeps the settings
        // the user chose for it.
        notificationManager.createNotificationChannel(new NotificationChannel(Common.NOTIFICATION_CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));

        Intent intent = new Intent(this, WebViewActivity.class);
        // SINGLE_TOP with CLEAR_TOP hands this intent to a running WebViewActivity instead of
        // starting another. NEW_TASK is needed when starting from a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Common.INTENT_KEY_RECEIVE_STATUS_FROM_GCM, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Common.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(Common.getNotiIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(alert)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        notificationManager.notify(PUSH_NOTIFICATION_ID, builder.build());
    }
}
