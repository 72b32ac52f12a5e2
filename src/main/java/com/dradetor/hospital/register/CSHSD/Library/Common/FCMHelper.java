/*
 * A Firebase Cloud Messaging service that gets the device token, stores it in Databall, posts it
 * to the token endpoint, and turns incoming data messages into system notifications. There are two
 * ways in: an app-side instance built with an application Context, which initializes Firebase and
 * requests the token asynchronously, or a system-created instance (no-arg constructor) that
 * receives onNewToken and onMessageReceived. Both token paths end in register and then
 * PostTokenToServer, which POSTs on a background executor and only logs the outcome.
 */
package com.dradetor.hospital.register.CSHSD.Library.Common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.Library.Databall;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.hospital.register.CSHSD.MainActivity;
import com.dradetor.hospital.register.CSHSD.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FCMHelper extends FirebaseMessagingService {

    private static final String TAG = "FCMHelper";
    private String deviceToken;
    private ApplicationShare share;

    /**
     * The system uses this constructor when it runs the service; share stays null on such
     * instances.
     */
    public FCMHelper() { }

    /**
     * context must be an ApplicationShare or the cast throws ClassCastException; logToken runs
     * before the cast, so the token request is already queued even if the cast fails.
     */
    public FCMHelper(Context context) {

        //firebase 初始化
        FirebaseApp.initializeApp(context);
        logToken(context);

        share = (ApplicationShare) context;

    }

    //此方法來獲取token
    public void logToken(final Context context) {

        // Asynchronous: the listener runs later, so deviceToken is still null right after
        // construction and getDeviceToken may return null until then.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        deviceToken = token;
                        if(deviceToken != null) {
                            if(context != null) {
                                // The token is saved under the key "token" and also kept in
                                // Databall's in-memory field; this step is skipped when context is
                                // null, but registration with the server still happens.
                                Databall.Share().setSet("token", deviceToken);
                                Databall.Share().setTokenString(deviceToken);
                            }
                            register(deviceToken);
                            Log.d("token", "token received");
                        }
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token");

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        deviceToken = token;
        // Unlike logToken, a system token refresh is sent to the server without being stored in
        // Databall.
        register(token);
    }

    //callback to receive fcm message
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //if have fcm message
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm", Locale.TAIWAN);
            String currentDateTimeString = inputFormat.format(new Date());
            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");

            //if have title
               if (title != null) {
                // Only messages with a title are recorded, as one "time#message#title" string
                // under the key "notification"; a missing message becomes the text "null" through
                // string concatenation.
                Databall.Share().setSet("notification",currentDateTimeString + "#" + message + "#" +  title);
                // When a title is present, the title rather than the message becomes the
                // notification text.
                sendNotification(title);
            }
            //others
            else {
                // Without a title, the "message" value is shown; it is null if the payload has no
                // such key.
                sendNotification(message);
            }
        }
    }

    //notification to user
    private void sendNotification(String messageBody) {
        // Tapping opens MainActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance and
        // clears the activities above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Android 12 (S) and later get FLAG_MUTABLE and earlier versions FLAG_IMMUTABLE; apart
        // from this flag, the two branches build the same notification.
        int flag = PendingIntent.FLAG_IMMUTABLE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);
            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_stat_name)
                            .setContentTitle("提醒您")
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                            .setSound(defaultSoundUri)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);

            // The fixed ID 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        } else {

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_stat_name)
                            .setContentTitle("提醒您")
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                            .setSound(defaultSoundUri)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);

            // Same fixed ID 0 as the other branch, so notifications replace each other here too.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Builds the POST body: the token, the name "CSH" (written here as a literal rather than read
     * from Constant.fhcID) and type "3".
     */
    public void register(String token) {
        nslog("Sent token to Server");
        //要傳給server的data
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("name", "CSH");
        params.put("type", "3");

        //將value值傳給server並得到回傳值
        PostTokenToServer(params);
    }

    //將fcm token post給server
    public void PostTokenToServer(final HashMap<String, String> params) {
        // Each call creates its own executor, so several registrations can run at the same time.
        final Executor executor = Executors.newSingleThreadExecutor();
        Runnable runnableTask = new Runnable() {
            @Override
            public void run() {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(Constant.tokenUrl);

                taskParams.setTag(101);
                taskParams.setParams(params);
                try {
                    TaskReturn taskReturn = NetworkHelper.post(taskParams);
                    // The result is only logged; there is no retry and no callback to the caller.
                    if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK ) {

                        nslog(taskReturn.getResponseMessage());

                    } else {

                       nslog("token register false");

                    }
                } catch (Exception exception) {
                    nslog("token register false " + exception.getLocalizedMessage());
                }
            }
        };
        executor.execute(runnableTask);
    }

    /**
     * Tags logs with the runtime class's simple name and skips null text.
     */
    public void nslog(String text) {
        String tag = this.getClass().getSimpleName();
        if(text != null) {
            Log.d(tag, text);
        }

    }
}
