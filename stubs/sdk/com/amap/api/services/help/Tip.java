/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/** One suggestion: a named place with its district, address and coordinate. */
public class Tip {
    private final String name;
    private final String district;
    private final String address;
    private final LatLonPoint point;

    Tip(String name, String district, String address, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.address = address;
        this.point = point;
    }

    public String getName() { return name; }

    public String getDistrict() { return district; }

    public String getAddress() { return address; }

    public LatLonPoint getPoint() { return point; }
}
