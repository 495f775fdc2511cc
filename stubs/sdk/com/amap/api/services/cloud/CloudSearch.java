package com.amap.api.services.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for AMap's cloud (custom map table) search. There is no AMap server: every table is
 * the cloud shops of the stand-in's places file (see Places), searched by keyword and the bound's
 * circle, nearest first, one page at a time (pages count from 0). Results go, posted on the main
 * looper, to the listener set when they arrive, with code 1000; a null query or an unknown id
 * gives code 1901 and a null result.
 */
public class CloudSearch {
    private static final int OK = 1000;
    private static final int INVALID_PARAMETER = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCloudSearchListener listener;

    public CloudSearch(Context context) {
    }

    public void setOnCloudSearchListener(OnCloudSearchListener listener) {
        this.listener = listener;
    }

    public void searchCloudAsyn(final Query query) {
        ArrayList<CloudItem> page = null;
        if (query != null) {
            List<Places> found = Places.find(true, query.keyword, "", "", query.bound.center, query.bound.radius);
            page = new ArrayList<CloudItem>();
            for (Places place : Places.page(found, query.pageNum, query.pageSize)) {
                page.add(toItem(place));
            }
        }
        final CloudResult result = page == null ? null : new CloudResult(query, page);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCloudSearched(result, result == null ? INVALID_PARAMETER : OK);
                }
            }
        });
    }

    /**
     * The table id is ignored, so the id is looked up among all the cloud shops, whereas AMap
     * fetches the row from the named table.
     */
    public void searchCloudDetailAsyn(String tableId, String id) {
        Places place = Places.byId(true, id);
        final CloudItemDetail detail = place == null ? null : toItem(place);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCloudItemDetailSearched(detail, detail == null ? INVALID_PARAMETER : OK);
                }
            }
        });
    }

    private static CloudItemDetail toItem(Places place) {
        HashMap<String, String> customfield = new HashMap<String, String>();
        customfield.put("phone", place.tel);
        return new CloudItemDetail(place.id, place.point(), place.title, place.address, customfield);
    }

    public interface OnCloudSearchListener {

        void onCloudSearched(CloudResult result, int rCode);

        void onCloudItemDetailSearched(CloudItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final SearchBound bound;
        private int pageSize = 20;
        private int pageNum;

        public Query(String tableId, String keyword, SearchBound bound) throws AMapException {
            if (tableId == null || tableId.isEmpty() || bound == null) {
                throw new AMapException("table id and bound are required");
            }
            this.keyword = keyword;
            this.bound = bound;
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

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }
}
