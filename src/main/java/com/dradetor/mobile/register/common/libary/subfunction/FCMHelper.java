/*
 * Obtains the Firebase Cloud Messaging device token, registers it with a push server by an HTTP
 * POST, and turns incoming data messages into a system notification that opens MainActivity. The
 * token reaches register either from logToken, which the Context constructor calls, or from
 * onNewToken when Firebase refreshes it. Only when a Context was given is the token also saved in
 * the "RemindPlst" preferences under "token". onMessageReceived and sendNotification use the
 * service itself as their Context, not the context field.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dradetor.hospital.register.CSHSD.MainActivity;
import com.dradetor.hospital.register.CSHSD.R;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.network.NetworkHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FCMHelper extends FirebaseMessagingService {
    private static final String TAG = "ContentValues";
    private Context context;
    /**
     * Holds the last token seen from getToken, onNewToken or setDeviceToken, and is null until one
     * of them runs.
     */
    private String deviceToken;

    public FCMHelper(Context context){
        this.context = context;

        logToken();
    }

    /**
     * Needed so the system can instantiate the service. On this path context stays null.
     */
    public FCMHelper(){

    }

    /**
     * Returns at once. The listener runs later and only on success; a failed getToken call has no
     * listener, so nothing is stored or registered.
     */
    public void logToken(){

        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        deviceToken = token;
                        if (deviceToken != null) {
                            if (context != null){
                                context.getSharedPreferences("RemindPlst",MODE_PRIVATE)
                                        .edit().putString("token",deviceToken).apply();
                            }
                            // Registration happens even when context is null, so only the
                            // preference write depends on the constructor used.
                            register(deviceToken);
                            Log.d("token",deviceToken);
                        }
                    }
                });
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        deviceToken = token;

        // Every refreshed token is registered again but, unlike in logToken, is not saved to
        // preferences here.
        register(deviceToken);
    }


    //當有訊息發送的時候，收到訊息背景會執行到這邊
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            SharedPerferenceHelper sharedPerferenceHelper  = new SharedPerferenceHelper(this,"UserInfo.ini");
            // The timestamp has minute precision and is formatted with the Taiwan locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
            String date_str = dateFormat.format(new Date());
            String messageText = remoteMessage.getData().get("message");
            String messageTitle = remoteMessage.getData().get("title");

            // Only titled messages are stored, under the key "notification", in the form
            // "yyyy/MM/dd HH:mm#message#title". They show the title. Untitled messages show the
            // message text instead.
            if(messageTitle != null){
                sharedPerferenceHelper.saveItTo("notification", date_str + "#" + messageText + "#" + messageTitle);
                sendNotification(messageTitle);
            }else{
                // If the payload has no "message" key, messageText is null and the notification
                // shows no body text.
                sendNotification(messageText);
            }
        }
    }

    /**
     * Builds a notification with a fixed title and the given text. Every call uses notification ID
     * 0, so a new message replaces one still showing.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is used there;
        // older versions use FLAG_ONE_SHOT instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                    intent,PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                    intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default_notification_channel_id")
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("提醒您")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100,200,300,400,500,400,300,200,400})    //震動模式 建立一個長度為9的Long陣列，索引為0的值表示等待指定的時間後開始震動，其餘的值依序為『震動時間』、『等待時間』、『震動時間』、『等待時間』不斷交替。
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel("default_notification_channel_id",
                "提醒訊息",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);            //是否開啟振動
        channel.enableLights(true);
        notificationManager.createNotificationChannel(channel);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Sends the token with fixed "name" and "type" values on a background task. The outcome is
     * only logged, and the caller is never told.
     */
    public void register(String token){
        Log.d("a","register");
        HashMap<String,String>  data = new HashMap<>();
        data.put("token",token);
        data.put("name","CSH");
        data.put("type","3");

        new PostTokenToServer().execute(data);
    }

    private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void>{

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(HashMap<String, String>... hashMaps) {
            // Only the first map is read; register always passes exactly one.
            HashMap<String, String> inputParams = hashMaps[0];

                //建立連接目標
                TaskParams postParams = new TaskParams();
                postParams.setUrlString("http://push.notify-service.example:11905/APNSupporter/GetToken");
                postParams.setTag(0x65);
                postParams.setParams(inputParams);
                try {
                    TaskReturn tr = NetworkHelper.post(postParams);
                    // Success and failure are only logged, and there is no retry.
                    if(tr.getResponseCode() == HttpURLConnection.HTTP_OK){
                        nslog(tr.getResponseMessage());
                    }else{
                        nslog("token register false");
                    }
                }catch (Exception exception ){
                    nslog("token register false " + exception.getLocalizedMessage());
                }

                return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    public void nslog(String text){
        // The null test skips logging when there is no text, such as an exception with no
        // localized message.
        if (text != null){
            Log.d(getClass().getSimpleName(),text);
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


}
