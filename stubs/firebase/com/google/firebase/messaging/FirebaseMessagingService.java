/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: firebase-messaging isn't served
 * here and the push service is a host. It is a plain Service; the push service (or a test) calls
 * onNewToken with each new token, which apps override.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
