// Stand-in for Play services' location settings API under an obfuscated name. The check is done on the device's
// own location providers: a high-accuracy request needs the GPS provider on; otherwise the failure carries the
// intent that opens the location settings.
package c.b.b.c.i;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import c.b.b.c.d.m.d;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

public class a_2 {
    public static final a_2 d = new a_2();

    public static d a(Activity activity) {
        return new d(activity);
    }

    public Status a(Context context, b_2 request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.a) {
            if (locationRequest.b == 100 && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                return new Status(6, PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return new Status(0, null);
    }
}
