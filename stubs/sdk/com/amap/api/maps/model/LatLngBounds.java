/*
 * Stand-in for AMap's 3D map SDK (com.amap.api.maps): the served jar lacks members the app calls.
 * The map view is a renderer, so this one draws nothing: overlays are kept in lists, the camera is
 * a position and a zoom. Only the members the app calls.
 */
package com.amap.api.maps.model;

/** The smallest box holding the points given to its builder. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double minLat = Double.NaN, minLng, maxLat, maxLng;

        public Builder include(LatLng p) {
            if (Double.isNaN(minLat)) {
                minLat = maxLat = p.latitude;
                minLng = maxLng = p.longitude;
            } else {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        }
    }
}
