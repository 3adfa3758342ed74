/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the served jar lacks members the app
 * calls. Location is a device, so this client reports the positions that Android's
 * android.location.LocationManager gives (under Robolectric, the ones a test sets), as they are;
 * the address, when asked for, comes from android.location.Geocoder where the device has one.
 * Only the members the app calls.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /** The app has no location permission. */
    static final int ERROR_MISS_PERMISSIONS = 12;
    /** No position could be had before the option's timeout. */
    static final int ERROR_NO_POSITION = 13;

    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;
    private static volatile String apiKey;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final List<LocationListener> registered = new ArrayList<>();
    private Runnable timeout;

    /** As AMap's client: refuses to be made before the privacy notice was shown and agreed to. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("AMap privacy compliance: call updatePrivacyShow and updatePrivacyAgree first");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating: one fix in once mode, else a fix at every position the device reports. */
    public void startLocation() {
        stopLocation();
        if (!hasPermission()) {
            deliverLater(new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_MISS_PERMISSIONS));
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            deliverLater(new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_POSITION));
            return;
        }
        final boolean once = option.onceLocation;
        if (once) {
            Location last = latestKnown(lm);
            if (last != null) {
                deliverLater(toAmap(last));
                return;
            }
            timeout = () -> {
                stopLocation();
                deliver(new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_POSITION));
            };
            main.postDelayed(timeout, option.httpTimeOut);
        }
        for (String provider : providers(lm)) {
            LocationListener l = new LocationListener() {
                @Override public void onLocationChanged(Location location) {
                    if (once) stopLocation();
                    deliver(toAmap(location));
                }
                @Override public void onStatusChanged(String p, int status, Bundle extras) {}
                @Override public void onProviderEnabled(String p) {}
                @Override public void onProviderDisabled(String p) {}
            };
            try {
                lm.requestLocationUpdates(provider, option.interval, 0f, l, Looper.getMainLooper());
                registered.add(l);
            } catch (RuntimeException ignored) {
                // a provider the device refuses: the others still report
            }
        }
    }

    public void stopLocation() {
        if (timeout != null) {
            main.removeCallbacks(timeout);
            timeout = null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : registered) {
            if (lm != null) lm.removeUpdates(l);
        }
        registered.clear();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean hasPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> providers(LocationManager lm) {
        List<String> out = new ArrayList<>();
        List<String> all = lm.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER)) out.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.NETWORK_PROVIDER)) out.add(LocationManager.NETWORK_PROVIDER);
        return out;
    }

    /** The newest last-known position of the GPS and network providers, or null. */
    private static Location latestKnown(LocationManager lm) {
        Location best = null;
        for (String provider : providers(lm)) {
            Location l;
            try {
                l = lm.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                l = null;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    private AMapLocation toAmap(Location l) {
        AMapLocation out = new AMapLocation(l);
        out.setLocationType(LocationManager.GPS_PROVIDER.equals(l.getProvider())
            ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                @SuppressWarnings("deprecation")
                List<Address> found = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    out.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                    out.setCity(a.getLocality());
                }
            } catch (Exception ignored) {
                // no address: the fix is still reported
            }
        }
        return out;
    }

    private void deliverLater(AMapLocation location) {
        main.post(() -> deliver(location));
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) l.onLocationChanged(location);
    }
}
