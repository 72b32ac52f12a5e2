package com.dradetor.hospital.register.CSHSD.Remind;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dradetor.hospital.register.CSHSD.MainActivity;
import com.dradetor.hospital.register.CSHSD.R;

/**
 * Posts a reminder notification whose text comes from the "notification content" extra; a missing
 * extra leaves the body empty. The fixed ID 1001 means a new reminder replaces one still showing
 * rather than adding another.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieve the notification content from the intent
        String notificationContent = intent.getStringExtra("notification content");

        // Get the Notification Manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create a notification channel in the notification manager
        NotificationChannel channel = new NotificationChannel("reminder_channel", "掛號提醒", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);
        // Creating a channel with an existing ID keeps the user's settings for it, so repeating
        // this on every broadcast changes nothing after the first time.
        notificationManager.createNotificationChannel(channel);

        // Create a pending intent for the notification to open the app
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder.
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create a notification builder
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "reminder_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("掛號提醒")
                .setContentText(notificationContent)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        // Build the notification
        Notification notification = notificationBuilder.build();

        // Send the notification
        notificationManager.notify(1001, notification);
    }
}
