/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Walking and riding routes without AMap's server: a route is a straight leg from start to end,
 * its length the great-circle (haversine) distance and its time that length at walking pace
 * (1.2 m/s) or riding pace (4.2 m/s). Answers come on the main thread with code 1000.
 */
public class RouteSearch {
    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    public static class RideRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    private static final int OK = 1000;
    private static final double EARTH_RADIUS_M = 6_371_000.0;
    private static final double WALK_MPS = 1.2;
    private static final double RIDE_MPS = 4.2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        List<LatLonPoint> leg = Arrays.asList(query.fromAndTo.from, query.fromAndTo.to);
        double d = haversineM(query.fromAndTo.from, query.fromAndTo.to);
        WalkPath path = new WalkPath(Collections.singletonList(new WalkStep(leg)), (float) d, Math.round(d / WALK_MPS));
        WalkRouteResult result = new WalkRouteResult(new ArrayList<>(Collections.singletonList(path)));
        main.post(() -> {
            OnRouteSearchListener l = listener;
            if (l != null) l.onWalkRouteSearched(result, OK);
        });
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        List<LatLonPoint> leg = Arrays.asList(query.fromAndTo.from, query.fromAndTo.to);
        double d = haversineM(query.fromAndTo.from, query.fromAndTo.to);
        RidePath path = new RidePath(Collections.singletonList(new RideStep(leg)), (float) d, Math.round(d / RIDE_MPS));
        RideRouteResult result = new RideRouteResult(new ArrayList<>(Collections.singletonList(path)));
        main.post(() -> {
            OnRouteSearchListener l = listener;
            if (l != null) l.onRideRouteSearched(result, OK);
        });
    }

    private static double haversineM(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
            * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }
}
