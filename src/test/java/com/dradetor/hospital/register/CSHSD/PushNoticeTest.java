/*
 * Robolectric tests of push handling against the stub server, using the host and server inherited
 * from MenuSteps. The first test checks that launching registers the token stored in the
 * "firebase_messaging" preferences with both registration hosts. The other two hand a data message
 * straight to FCMHelper through deliver. They then read the single posted notification through
 * notification(). A titled notice must also come up as a dialog on the next menu, and only that
 * once. An untitled one must leave the "notification" entry of UserInfo.ini unset.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.dradetor.mobile.register.common.libary.subfunction.FCMHelper;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PushTokens;

public class PushNoticeTest extends MenuSteps {

    @Test
    public void bothPushPathsRegisterTheTokenTheAppWasGiven() {
        host.launch();
        String token = host.app.getSharedPreferences("firebase_messaging", 0).getString("token", null);
        assertNotNull(token);
        // Each entry is compared with the string form of the registrations the stub server kept
        // for this token, as built by registered.
        List<String> expected = Arrays.asList(
                "clinic-register.example," + token + ",CSH,3",
                "push.notify-service.example," + token + ",CSH,3");
        // Registration runs in the background, so the loop runs the host in 100 ms steps for up to
        // 5 s instead of asserting at once.
        long end = System.currentTimeMillis() + 5000;
        while (!registered(token).containsAll(expected) && System.currentTimeMillis() < end) {
            host.run(100);
        }
        // The failure message lists the registrations actually found for the token.
        assertTrue(registered(token).toString(), registered(token).containsAll(expected));
    }

    @Test
    public void aNoticeWithTitleIsPostedAndShownOnceByTheNextMenu() {
        // The dialog shows the publish date only to the minute, so the minute is taken before and
        // after delivery. Either value is accepted if the clock turns a minute in between.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        String before = minute.format(new Date());
        deliver("門診異動", "明日上午門診暫停一次");
        String after = minute.format(new Date());

        // The notification carries a fixed title, and the notice's title becomes its text.
        Notification posted = notification();
        assertEquals("提醒您", shadowOf(posted).getContentTitle());
        assertEquals("門診異動", shadowOf(posted).getContentText());

        openMenu();
        Dialog notice = noticeDialog();
        assertNotNull(notice);
        String date = ((TextView) notice.findViewById(R.id.date)).getText().toString();
        assertTrue(date, date.equals("發佈日期:" + before) || date.equals("發佈日期:" + after));
        assertEquals("明日上午門診暫停一次", ((TextView) notice.findViewById(R.id.memo)).getText().toString());
        assertEquals("門診異動", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        // After the dismiss tap and a short run, a fresh launch that reaches the menu must find no
        // notice dialog; that is the "once" in the test name.
        notice.findViewById(R.id.dissmiss).performClick();
        host.run(200);

        host.launch();
        host.waitFor(MainMenu.class, 10000);
        assertNull(noticeDialog());
    }

    @Test
    public void aNoticeWithoutTitleIsPostedWithItsMessageAndNotKept() {
        deliver(null, "今日門診已全部結束");

        assertEquals("今日門診已全部結束", shadowOf(notification()).getContentText());
        // The default "null" is returned when the key is absent, so the assertion passes only if
        // no notice was kept under it.
        assertEquals("null", host.app.getSharedPreferences("UserInfo.ini", 0).getString("notification", "null"));
    }

    /** Delivers a data message to the push service the manifest declares, as the push service would. */
    private void deliver(String title, String message) {
        Map<String, String> data = new HashMap<>();
        if (title != null) {
            data.put("title", title);
        }
        data.put("message", message);
        // The service is created by Robolectric and its onMessageReceived is called directly with
        // a message built from the data map. The title key is left out when title is null.
        Robolectric.buildService(FCMHelper.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted, so a delivery that posts none or several
        // fails here rather than returning the wrong one.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }

    /** The notice dialog the menu shows, or null. */
    private static Dialog noticeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A shown dialog counts as the notice only while it is still showing and contains the
            // R.id.dissmiss view; any other dialog is skipped.
            if (dialog.isShowing() && dialog.findViewById(R.id.dissmiss) != null) {
                return dialog;
            }
        }
        return null;
    }

    private List<String> registered(String token) {
        List<String> found = new java.util.ArrayList<>();
        for (PushTokens.Registration registration : server.pushTokens()) {
            // Only registrations for this token are kept, so entries left by other launches do not
            // count.
            if (registration.token.equals(token)) {
                found.add(registration.toString());
            }
        }
        return found;
    }
}
