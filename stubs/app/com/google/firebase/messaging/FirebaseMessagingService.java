// Stand-in for Firebase Cloud Messaging's service base class, which Maven Central does not serve:
// a plain android.app.Service with the two hooks the app overrides. Nothing calls them by itself;
// the host or a test delivers a token or a message by calling them on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
