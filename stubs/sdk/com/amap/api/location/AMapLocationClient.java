package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

/**
 * Stand-in for AMap's location client. There is no AMap location service: startLocation reports,
 * posted on the main looper, the newest last known location of Android's LocationManager (the
 * host sets it; under Robolectric through ShadowLocationManager), with the address of the nearest
 * place in the stand-in's places file. With no last known location it reports error code 13,
 * without the location permission error code 12. stopLocation and onDestroy drop a report not yet
 * delivered.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Clearing first keeps repeated starts to one report; AMap's client keeps reporting every
        // interval unless set to a single fix.
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        // Unlike AMap's, the client stays usable: a later startLocation reports again.
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "no location permission");
        }
        if (newest == null) {
            return new AMapLocation(13, "no last known location");
        }
        String address = "";
        if (option.needAddress) {
            Places place = Places.nearest(newest.getLatitude(), newest.getLongitude(), Double.MAX_VALUE);
            if (place != null) {
                address = place.city + place.address;
            }
        }
        return new AMapLocation(newest, address);
    }
}
