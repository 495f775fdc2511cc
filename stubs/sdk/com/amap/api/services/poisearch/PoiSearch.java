package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's POI search. There is no AMap server: it searches the POIs of the stand-in's
 * places file (see Places) by the query's keyword, type and city and the bound's circle, nearest
 * first, one page at a time (pages count from 0). Results go, posted on the main looper, to the
 * listener set when they arrive, with code 1000; an id search for an unknown id gives code 1901
 * and a null item.
 */
public class PoiSearch {
    private static final int OK = 1000;
    private static final int INVALID_PARAMETER = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<Places> found = Places.find(false, query.keyword, query.type, query.city,
                bound == null ? null : bound.center, bound == null ? 0 : bound.radius);
        final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (Places place : Places.page(found, query.pageNum, query.pageSize)) {
            page.add(place.toPoiItem());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, page), OK);
                }
            }
        });
    }

    public void searchPOIIdAsyn(String id) {
        final Places place = Places.byId(false, id);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiItemSearched(place == null ? null : place.toPoiItem(),
                            place == null ? INVALID_PARAMETER : OK);
                }
            }
        });
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /** Results always come nearest first, so isDistanceSort changes nothing. */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }
}
