/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.core;

/** A coordinate of the search SDK. */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
