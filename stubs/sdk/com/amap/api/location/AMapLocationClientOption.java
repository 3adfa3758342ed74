/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the served jar lacks members the app
 * calls. The options of an AMapLocationClient. Only the members the app calls.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    boolean onceLocationLatest;
    boolean needAddress = true;
    long httpTimeOut = 30_000L;
    boolean mockEnable = true;
    long interval = 2_000L;
    boolean locationCacheEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { this.mode = mode; return this; }

    public AMapLocationClientOption setOnceLocation(boolean once) { this.onceLocation = once; return this; }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { this.onceLocationLatest = latest; return this; }

    public AMapLocationClientOption setNeedAddress(boolean need) { this.needAddress = need; return this; }

    /** How long a single fix may take before an error is reported, in milliseconds. */
    public AMapLocationClientOption setHttpTimeOut(long ms) { this.httpTimeOut = ms; return this; }

    public AMapLocationClientOption setMockEnable(boolean enable) { this.mockEnable = enable; return this; }

    /** Interval between fixes in continuous mode, in milliseconds. */
    public AMapLocationClientOption setInterval(long ms) { this.interval = ms; return this; }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) { this.locationCacheEnable = enable; return this; }
}
