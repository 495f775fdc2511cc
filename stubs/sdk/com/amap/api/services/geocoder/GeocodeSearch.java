package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

/**
 * Stand-in for AMap's geocoder. There is no AMap server: reverse geocoding answers with the
 * address and city of the place nearest to the point in the stand-in's places file (see Places),
 * posted on the main looper with code 1000, or code 1901 and a null result when the file has no
 * place.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final int OK = 1000;
    private static final int INVALID_PARAMETER = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        Places place = Places.nearest(point.getLatitude(), point.getLongitude());
        final RegeocodeResult result = place == null ? null
                : new RegeocodeResult(new RegeocodeAddress(place.address, place.city));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, result == null ? INVALID_PARAMETER : OK);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
