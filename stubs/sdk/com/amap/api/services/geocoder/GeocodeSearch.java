package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

/**
 * Stand-in for AMap's geocoder. There is no AMap server: reverse geocoding answers with the
 * address (city and street) and city of the place nearest to the point within the query's radius
 * in the stand-in's places file (see Places), or a blank address and city when none is that near,
 * posted on the main looper with code 1000.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final int OK = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        Places place = Places.nearest(point.getLatitude(), point.getLongitude(), query.getRadius());
        final RegeocodeResult result = new RegeocodeResult(place == null ? new RegeocodeAddress("", "")
                : new RegeocodeAddress(place.city + place.address, place.city));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, OK);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
