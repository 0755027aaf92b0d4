// Stand-in for Firebase Cloud Messaging (firebase-messaging): the token is the value of a system property.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * The token is the system property valdelia.stub.firebase.token, read when asked; unset, getting it fails.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        String token = System.getProperty("valdelia.stub.firebase.token");
        if (token == null || token.isEmpty())
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        return Tasks.forResult(token);
    }
}
