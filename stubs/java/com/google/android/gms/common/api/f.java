// Stand-in for Play services' GoogleApiClient under its obfuscated name: b() connects and calls
// back the connection listeners on the main thread, c() disconnects, d() tells whether connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class f {

    /** ConnectionCallbacks */
    public interface b_2 {
        /** onConnected */
        void a(android.os.Bundle connectionHint);

        /** onConnectionSuspended */
        void c(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c {
        /** onConnectionFailed */
        void a(com.google.android.gms.common.a_2 result);
    }

    /** Builder */
    public static class a_2 {
        private final f client;

        public a_2(Context context) {
            client = new f(context.getApplicationContext());
        }

        public a_2 a(b_2 callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public a_2 a(c listener) {
            client.failureListeners.add(listener);
            return this;
        }

        public a_2 a(Api api) {
            return this;
        }

        public f b() {
            return client;
        }
    }

    private final Context context;
    private final List<b_2> callbacks = new ArrayList<>();
    private final List<c> failureListeners = new ArrayList<>();
    private boolean connected;

    private f(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** connect */
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                if (com.google.android.gms.common.c.a().a(context) == 0) {
                    connected = true;
                    for (b_2 callback : new ArrayList<>(callbacks)) {
                        callback.a((android.os.Bundle) null);
                    }
                } else {
                    for (c listener : new ArrayList<>(failureListeners)) {
                        listener.a(new com.google.android.gms.common.a_2());
                    }
                }
            }
        });
    }

    /** disconnect */
    public void c() {
        connected = false;
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }
}
