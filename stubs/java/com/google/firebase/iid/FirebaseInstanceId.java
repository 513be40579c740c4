// Stand-in for Firebase's FirebaseInstanceId: getToken() is this installation's token, made on
// first request and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Kept only in memory, while Firebase stores its token across restarts.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
