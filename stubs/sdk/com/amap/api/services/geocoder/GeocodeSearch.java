/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reverse geocoding without AMap's server: the address of a point is its coordinates written out
 * (e.g. "北纬32.06000°，东经118.78000°"); no places are known around it. Answers come on the main
 * thread with code 1000, as AMap's do.
 */
public class GeocodeSearch {
    /** AMap's own (GCJ-02) coordinates. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final int OK = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        double lat = query.point.getLatitude();
        double lng = query.point.getLongitude();
        String text = String.format(Locale.ROOT, "%s%.5f°，%s%.5f°",
            lat >= 0 ? "北纬" : "南纬", Math.abs(lat), lng >= 0 ? "东经" : "西经", Math.abs(lng));
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text, new ArrayList<>()));
        main.post(() -> {
            OnGeocodeSearchListener l = listener;
            if (l != null) l.onRegeocodeSearched(result, OK);
        });
    }
}
