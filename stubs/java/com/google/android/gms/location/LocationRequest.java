// Stand-in for Play services' LocationRequest: a() creates one, a(int) sets the priority, a(long)
// the interval and b(long) the fastest interval.
package com.google.android.gms.location;

public class LocationRequest {
    static final int PRIORITY_HIGH_ACCURACY = 100;
    int priority = 102;
    long interval = 3600000;
    long fastestInterval = 600000;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest a(long intervalMillis) {
        interval = intervalMillis;
        return this;
    }

    public LocationRequest b(long fastestIntervalMillis) {
        fastestInterval = fastestIntervalMillis;
        return this;
    }
}
