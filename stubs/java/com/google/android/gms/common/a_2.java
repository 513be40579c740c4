// Stand-in for Play services' ConnectionResult under its obfuscated name: the failure handed to a
// client's connection-failed listener.
package com.google.android.gms.common;

public class a_2 {
}
