/*
 * Turns each incoming push message into a system notification. A message whose data "url" is
 * present and non-empty opens MainActivity with that URL. A message with a missing or empty "url"
 * opens NotificationActivity with the notification's title and body. A shared counter gives every
 * posted notification and its PendingIntent a distinct id.
 */
package com.ixtaza.citro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Used as both the PendingIntent request code and the notification id, so notifications do not
     * replace each other. Being static, it starts again from 0 whenever the process restarts.
     */
    static private int count = 0;

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String url = remoteMessage.getData().get("url");
        // Manejar el mensaje recibido
        Log.d("msg", "onMessageReceived: " + url);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Messages without a notification part leave the title and body null.
        String title = notification == null ? null : notification.getTitle();
        String message = notification == null ? null : notification.getBody();
        Intent intent;

        if (url == null || url.equals("")){
            Log.d("msg", "onMessageEmpty: ");
            intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
        }else{
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("url", url);
        }

        // Required because the activity is started from a service context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A distinct request code per message keeps the PendingIntents separate, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "Default";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo_app)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only on Android 8.0 and later. Creating a channel that
        // already exists does nothing, so calling this for every message is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        manager.notify(count, builder.build());
        count++;
    }
}
