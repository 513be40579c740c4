// Stand-in for Play services' LocationServices under its obfuscated name: a is its API, b the
// fused location provider.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class e {
    public static final Api a = new Api();
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();
}
