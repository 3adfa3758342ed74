/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

/** One leg of a path: the points it runs through. */
public class RideStep {
    private final List<LatLonPoint> polyline;

    RideStep(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public List<LatLonPoint> getPolyline() { return polyline; }
}
