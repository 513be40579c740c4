// Stand-in for Play services' LocationRequest: the priority, interval and fastest interval of a
// request for location updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    int priority = 102;
    long interval = 3600000;
    long fastestInterval = 600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long intervalMillis) {
        // A negative interval is stored unchecked here, while Play services throws
        // IllegalArgumentException for it.
        interval = intervalMillis;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestIntervalMillis) {
        fastestInterval = fastestIntervalMillis;
        return this;
    }
}
