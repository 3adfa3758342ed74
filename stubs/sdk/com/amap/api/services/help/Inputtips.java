/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Input tips without AMap's server: the one suggestion is the keyword itself as a place, at the
 * coordinate the keyword names ("32.06,118.78") or else where the device last was (a search near
 * the user, as AMap's is); with neither there is no suggestion. Its address is its coordinate
 * written out, its district the query's city. Answers come on the main thread with code 1000.
 */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private static final int OK = 1000;

    private final Context context;
    private final InputtipsQuery query;
    private final Handler main = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        LatLonPoint at = keyword.isEmpty() ? null : pointIn(keyword);
        if (at == null && !keyword.isEmpty()) at = lastDevicePoint();
        if (at != null) {
            String address = String.format(Locale.ROOT, "%.5f,%.5f", at.getLatitude(), at.getLongitude());
            tips.add(new Tip(keyword, query.city == null ? "" : query.city, address, at));
        }
        main.post(() -> {
            InputtipsListener l = listener;
            if (l != null) l.onGetInputtips(tips, OK);
        });
    }

    /** "lat,lng" in decimal degrees, or null. */
    private static LatLonPoint pointIn(String keyword) {
        String[] parts = keyword.split("[,，\\s]+");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            return new LatLonPoint(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private LatLonPoint lastDevicePoint() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (RuntimeException ignored) {
                // no permission or no such provider
            }
        }
        return best == null ? null : new LatLonPoint(best.getLatitude(), best.getLongitude());
    }
}
