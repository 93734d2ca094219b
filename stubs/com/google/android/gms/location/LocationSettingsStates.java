// Stand-in for Google Play services' LocationSettingsStates: the providers' states, of which the app reads none.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
