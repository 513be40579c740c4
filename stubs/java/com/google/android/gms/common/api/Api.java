// Stand-in for Play services' Api token (LocationServices.API is the one added to a client).
package com.google.android.gms.common.api;

public final class Api {
}
