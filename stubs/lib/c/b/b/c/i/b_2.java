// Stand-in for Play services' LocationSettingsRequest under an obfuscated name.
package c.b.b.c.i;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

public class b_2 {
    public final List<LocationRequest> a;

    public b_2(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object extra) {
        a = requests;
    }
}
