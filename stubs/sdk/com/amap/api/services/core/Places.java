package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Not an AMap class: the places behind the AMap stand-ins' searches, read once from places.json
 * beside this class (a JSON array of made-up places around the seeded communities; each place has
 * id, title, address (the street address without the city, as AMap's snippet), city, area, type,
 * tel, lat, lng, and cloud: true for the shops of the app's cloud table, false for AMap POIs). POI
 * and input-tip searches see the POIs, cloud searches the cloud shops; reverse geocoding and a
 * location fix's address take the nearest place of either kind.
 */
public final class Places {
    public final String id;
    public final String title;
    public final String address;
    public final String city;
    public final String area;
    public final String type;
    public final String tel;
    public final double lat;
    public final double lng;
    public final boolean cloud;

    private static List<Places> all;

    private Places(JSONObject o) {
        id = o.optString("id");
        title = o.optString("title");
        address = o.optString("address");
        city = o.optString("city");
        area = o.optString("area");
        type = o.optString("type");
        tel = o.optString("tel");
        lat = o.optDouble("lat");
        lng = o.optDouble("lng");
        cloud = o.optBoolean("cloud");
    }

    public LatLonPoint point() {
        return new LatLonPoint(lat, lng);
    }

    public PoiItem toPoiItem() {
        return new PoiItem(id, point(), title, address, city, area, tel);
    }

    /**
     * The places of one kind that match: the keyword (in the title, type or address), one of the
     * "|"-separated types, the city and, with a centre, the radius in metres. With a centre they
     * come nearest first. An empty keyword, type or city matches every place.
     */
    public static List<Places> find(boolean cloud, String keyword, String types, String city,
                                    final LatLonPoint center, int radius) {
        List<Places> found = new ArrayList<Places>();
        for (Places place : all()) {
            if (place.cloud == cloud && place.hasKeyword(keyword) && place.hasType(types)
                    && (isEmpty(city) || place.city.contains(city))
                    && (center == null || place.distanceTo(center.getLatitude(), center.getLongitude()) <= radius)) {
                found.add(place);
            }
        }
        if (center != null) {
            Collections.sort(found, new Comparator<Places>() {
                @Override
                public int compare(Places a, Places b) {
                    return Double.compare(a.distanceTo(center.getLatitude(), center.getLongitude()),
                            b.distanceTo(center.getLatitude(), center.getLongitude()));
                }
            });
        }
        return found;
    }

    /** Page pageNum (counted from 0) of pageSize places. */
    public static List<Places> page(List<Places> places, int pageNum, int pageSize) {
        int from = Math.min(places.size(), Math.max(0, pageNum) * pageSize);
        return places.subList(from, Math.min(places.size(), from + pageSize));
    }

    public static Places byId(boolean cloud, String id) {
        for (Places place : all()) {
            if (place.cloud == cloud && place.id.equals(id)) {
                return place;
            }
        }
        return null;
    }

    /** The nearest place within radius metres of the point, or null. */
    public static Places nearest(double lat, double lng, double radius) {
        Places nearest = null;
        for (Places place : all()) {
            if (place.distanceTo(lat, lng) <= radius
                    && (nearest == null || place.distanceTo(lat, lng) < nearest.distanceTo(lat, lng))) {
                nearest = place;
            }
        }
        return nearest;
    }

    private boolean hasKeyword(String keyword) {
        return isEmpty(keyword) || title.contains(keyword) || type.contains(keyword) || address.contains(keyword);
    }

    private boolean hasType(String types) {
        if (isEmpty(types)) {
            return true;
        }
        for (String t : types.split("\\|")) {
            if (!t.isEmpty() && type.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance in metres. */
    private double distanceTo(double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static synchronized List<Places> all() {
        if (all == null) {
            List<Places> places = new ArrayList<Places>();
            try {
                InputStream in = Places.class.getResourceAsStream("places.json");
                if (in == null) {
                    throw new IOException("not on the class path");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                JSONArray array = new JSONArray(bytes.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    places.add(new Places(array.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json of the AMap stand-in can't be read", e);
            }
            all = places;
        }
        return all;
    }
}
