// Stand-in for Firebase Cloud Messaging's RemoteMessage, which Maven Central does not serve: a
// push message reduced to its data payload. The public constructor lets the host or a test
// deliver a message to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
