// Stand-in for Play services' LocationSettingsResponse: the answer of a check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
