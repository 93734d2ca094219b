// Stand-in for Google Play services' LocationSettingsRequest: the request whose settings are to be checked (the check
// reads the GPS provider, so the location requests and the always-show flag are taken and not kept).
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
