/*
 * Stand-in for AMap's 3D map SDK (com.amap.api.maps): the served jar lacks members the app calls.
 * The map view is a renderer, so this one draws nothing: overlays are kept in lists, the camera is
 * a position and a zoom. Only the members the app calls.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map; removing it takes it out of the map's list. */
public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;
    private final int color;

    /** Made by the map (AMap.addPolyline), which keeps it in [owner]. */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
    }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public void remove() { owner.remove(this); }
}
