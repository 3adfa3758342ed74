/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

import java.util.List;

/** A way from start to end: its legs, its length (metres) and its time (seconds). */
public class RidePath {
    private final List<RideStep> steps;
    private final float distance;
    private final long duration;

    RidePath(List<RideStep> steps, float distance, long duration) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public List<RideStep> getSteps() { return steps; }

    public float getDistance() { return distance; }

    public long getDuration() { return duration; }
}
