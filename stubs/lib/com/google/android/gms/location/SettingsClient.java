// Stand-in for Play services' SettingsClient. The check is done on the device's own location providers: a
// high-accuracy request needs the GPS provider on; otherwise the failure carries the intent that opens the
// location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    /** The status code of a failure that the user can resolve. */
    public static final int RESOLUTION_REQUIRED = 6;

    public final Context context;

    public SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * needBle from the request is never read here, while the library's check also covers Bluetooth
     * LE when it is set.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.locationRequests) {
            if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
                return new Task<>(null, new ResolvableApiException(new Status(RESOLUTION_REQUIRED, resolution)));
            }
        }
        return new Task<>(new LocationSettingsResponse(), null);
    }
}
