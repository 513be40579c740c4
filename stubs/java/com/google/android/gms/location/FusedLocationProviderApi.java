// Stand-in for Play services' fused location provider: hands on to the framework LocationManager.
// The last known location is the newest of the enabled providers'; updates come from every enabled
// provider (GPS only for high-accuracy requests), no faster than the fastest interval, while the
// client stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Null when no provider has a fix. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A new request from the same listener replaces its last one. */
    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        // An unconnected client is not refused here, while Play services throws
        // IllegalStateException for a request on a client that is not connected yet.
        final LocationManager manager = manager(client);
        android.location.LocationListener previous = relays.remove(listener);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        android.location.LocationListener relay = new android.location.LocationListener() {
            private long lastDelivery = -1;

            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    manager.removeUpdates(this);
                    relays.remove(listener, this);
                } else if (lastDelivery < 0 || SystemClock.elapsedRealtime() - lastDelivery >= request.fastestInterval) {
                    lastDelivery = SystemClock.elapsedRealtime();
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        relays.put(listener, relay);
        for (String provider : manager.getProviders(true)) {
            if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY || !LocationManager.GPS_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0f, relay, Looper.getMainLooper());
            }
        }
    }
}
