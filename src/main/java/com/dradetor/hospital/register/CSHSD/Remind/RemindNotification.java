/*
 * Activity started to post one reminder notification: it reads the "notification content" extra,
 * shows it in a custom layout with default sound and vibration, and makes a tap open MainActivity
 * in a new task. It finishes inside onCreate, so only the notification remains visible.
 */
package com.dradetor.hospital.register.CSHSD.Remind;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dradetor.hospital.register.CSHSD.MainActivity;
import com.dradetor.hospital.register.CSHSD.R;

public class RemindNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String message = this.getIntent().getExtras().getString("notification content");
        //從通知欄點擊后，會跑到此intent到MainActivity中
        Intent appIntent = new Intent(this, MainActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 is shared by every reminder, and all of them lead to the same
        // MainActivity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_IMMUTABLE);
        //初始化一個Notification通知對象。你給定了圖標，以及通知在狀態欄的短暫顯示信息。
        Notification noti = new Notification(R.mipmap.ic_launcher, message,
                System.currentTimeMillis());
        //通知的默認參數 DEFAULT_SOUND, DEFAULT_VIBRATE, DEFAULT_LIGHTS. 如果要全部采用默認值, 用 DEFAULT_ALL.
        noti.defaults |= Notification.DEFAULT_SOUND;
        noti.defaults |= Notification.DEFAULT_VIBRATE;

        //初始化通知視圖
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.ustom_notification);
        view.setTextViewText(R.id.text, message);
        noti.contentView = view;
        noti.contentIntent = contentIntent;
        //在狀態欄內分配一個最新的信息。
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 10 means a newer reminder replaces any reminder notification already
        // showing.
        mNM.notify(10, noti);
        // The activity closes at once, so it never shows a screen of its own.
        finish();
        super.onCreate(savedInstanceState);
    }
}
