// Stand-in for Play services' LocationSettingsRequest: the location requests whose settings are to be checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    public final List<LocationRequest> locationRequests;
    public final boolean needBle;

    public LocationSettingsRequest(List<LocationRequest> locationRequests, boolean needBle) {
        this.locationRequests = locationRequests;
        this.needBle = needBle;
    }

    public static class Builder {
        public final ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        public boolean needBle;

        public Builder addLocationRequest(LocationRequest request) {
            locationRequests.add(request);
            return this;
        }

        public Builder setNeedBle(boolean needBle) {
            this.needBle = needBle;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(locationRequests, needBle);
        }
    }
}
