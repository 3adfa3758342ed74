/*
 * Stand-in for AMap's 3D map SDK (com.amap.api.maps): the served jar lacks members the app calls.
 * The map view is a renderer, so this one draws nothing: overlays are kept in lists, the camera is
 * a position and a zoom. Only the members the app calls.
 */
package com.amap.api.maps.model;

import java.util.List;

/** A marker on the map; removing it takes it out of the map's list. */
public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;

    /** Made by the map (AMap.addMarker), which keeps it in [owner]. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void remove() { owner.remove(this); }
}
