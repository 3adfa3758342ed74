/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.core;

/** A place: its name ([title]), its address line ([snippet]) and its coordinate. */
public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = point;
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public LatLonPoint getLatLonPoint() { return latLonPoint; }
}
