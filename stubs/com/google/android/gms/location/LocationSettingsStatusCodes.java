// Stand-in for Google Play services' LocationSettingsStatusCodes: the common status codes (SUCCESS, RESOLUTION_REQUIRED) as the basement library defines them.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}
