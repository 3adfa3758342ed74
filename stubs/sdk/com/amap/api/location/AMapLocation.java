/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the served jar lacks members the app
 * calls. A fix as AMap reports it: an android.location.Location plus AMap's error code, fix type
 * and (when asked for) address. Only the members the app calls.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Fix from the GPS receiver. */
    public static final int LOCATION_TYPE_GPS = 1;
    /** Fix from the network (cell / Wi-Fi) provider. */
    public static final int LOCATION_TYPE_WIFI = 5;

    private int errorCode;
    private int locationType;
    private String address;
    private String city;

    /** A fix copied from the device's location. */
    public AMapLocation(Location l) {
        super(l);
    }

    /** An error report: no position, only [errorCode]. */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    /** 0 = success; 12 = missing location permission; 13 = no position available. */
    public int getErrorCode() { return errorCode; }

    public int getLocationType() { return locationType; }

    void setLocationType(int locationType) { this.locationType = locationType; }

    /** Formatted address; only filled when the option asked for it and one is known. */
    public String getAddress() { return address; }

    void setAddress(String address) { this.address = address; }

    public String getCity() { return city; }

    void setCity(String city) { this.city = city; }
}
