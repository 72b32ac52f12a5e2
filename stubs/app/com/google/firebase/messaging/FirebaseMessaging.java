// Stand-in for Firebase Cloud Messaging, which Maven Central does not serve: there is no push
// backend here, so the token is made locally (a random UUID kept in the app's SharedPreferences,
// stable per install) and handed out through a Task as the real library does. A token made new is
// also delivered, as the real library does, to onNewToken of the app's messaging service (the one
// the manifest declares for com.google.firebase.MESSAGING_EVENT), which the system starts for it.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFS_NAME = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
            deliverNewToken(context, token);
        }
        return new Task<>(token);
    }

    private static void deliverNewToken(Context context, String token) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service != null) {
            intent.setAction(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setClassName(service.serviceInfo.packageName, service.serviceInfo.name)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
            context.startService(intent);
        }
    }
}
