/*
 * Stand-in for AMap's 3D map SDK (com.amap.api.maps): the served jar lacks members the app calls.
 * The map view is a renderer, so this one draws nothing: overlays are kept in lists, the camera is
 * a position and a zoom. Only the members the app calls.
 */
package com.amap.api.maps.model;

/** A map coordinate (GCJ-02), compared by value. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
