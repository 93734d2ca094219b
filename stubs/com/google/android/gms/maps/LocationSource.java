// Stand-in for Google Play services' LocationSource: the app's supplier of my-location fixes, activated by GoogleMap while the my-location layer is on.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
