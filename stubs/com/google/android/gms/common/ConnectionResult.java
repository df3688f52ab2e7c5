/* Stand-in for Google Play services' ConnectionResult (sign-in service); the app only names the type. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
