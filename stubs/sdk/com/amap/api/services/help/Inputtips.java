package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's input tips. There is no AMap server: the tips are the names of the POIs of
 * the stand-in's places file (see Places) that match the typed text and city, posted on the main
 * looper with code 1000. Empty text gives no tips.
 */
public class Inputtips {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsListener listener;
    private InputtipsQuery query;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<Tip>();
        if (query != null && query.keyword != null && !query.keyword.isEmpty()) {
            for (Places place : Places.find(false, query.keyword, "", query.city, null, 0)) {
                tips.add(new Tip(place.title));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInputtips(tips, 1000);
            }
        });
    }

    public interface InputtipsListener {

        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
