/*
 * Turns two system broadcasts into calls on the owning context. The constructor casts the context
 * to NetworkListener. register() subscribes the receiver to connectivity and location-provider
 * intents, and onReceive forwards each match to that listener. The registered flag is the only
 * state shared between register() and unregister(). It stops unregister() from calling
 * unregisterReceiver for a receiver that was never registered or was already removed, which
 * Android rejects with an IllegalArgumentException.
 */
package startv.cld.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;

/**
 * Watches connectivity and location-provider changes for one screen between register() and
 * unregister(). The context passed in must implement NetworkListener.
 */
public class NetworkMonitor {

    private Context context;
    private NetworkListener listener;
    private boolean registered;

    public interface NetworkListener {
        /**
         * Called when the device loses its network connection.
         */
        void onSessionPaused();

        /**
         * Called when a location provider is switched on or off.
         */
        void onLocationStatusChanged();
    }

    /**
     * Each broadcast is matched by its action string; any other action that reaches the receiver
     * is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Only a broadcast whose no-connectivity extra is true pauses the session. A
                // broadcast without that extra defaults to false, so regaining a connection
                // triggers no callback.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    listener.onSessionPaused();
                }
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                listener.onLocationStatusChanged();
            }
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;

        try {
            // The cast runs at construction, so a context without the interface fails here rather
            // than at the first broadcast; the rethrow names the offending context.
            listener = (NetworkListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NetworkListener");
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
