package com.amap.api.maps2d;

import android.location.Location;

/**
 * Stand-in for AMap's location source: the map activates it when the my-location layer is
 * enabled and deactivates it when disabled.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
