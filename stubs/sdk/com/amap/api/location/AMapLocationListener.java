/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the served jar lacks members the app
 * calls. Location is a device: see AMapLocationClient. Only the members the app calls.
 */
package com.amap.api.location;

/** Receives each fix (or error) from an {@link AMapLocationClient}. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
