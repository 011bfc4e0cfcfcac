// Stand-in for Firebase's Unity/C++ message forwarding service (com.google.firebase.messaging.MessageForwardingService,
// from the Firebase C++ SDK, not the Maven firebase-messaging AAR). It takes the intent and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
