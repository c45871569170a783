// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the real library can make no token here, as that
// needs Google Play services on the device and Google's servers. This one gives a token made at random at the
// first call, the same on every later one, through a real play-services-tasks Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
