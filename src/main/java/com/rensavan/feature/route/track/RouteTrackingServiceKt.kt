@file:JvmName("RouteTrackingServiceKt")

package com.rensavan.feature.route.track

import android.os.Build

import com.amap.api.location.AMapLocation

/**
 * 取**GPS 实测**海拔，无值一律归 null（不充 0）。
 *
 * 只认 GPS 定位（locationType=1）的高程，网络定位不取海拔（返 null）。
 *  - type==1（GPS）且 hasAltitude → 取；API 34+ && hasMslAltitude → 直接用 MSL（海平面）高程。
 *  - 否则取 altitude，并用 isFinite 拦掉 NaN/Infinity。
 *  - 负值照收，只拦非数。
 */
internal fun AMapLocation.gpsAltitudeOrNull(): Double? {
    if (locationType != AMapLocation.LOCATION_TYPE_GPS || !hasAltitude()) return null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && hasMslAltitude()) {
        // The MSL value is returned without the isFinite check applied to plain altitude.
        return mslAltitudeMeters
    }
    return altitude.takeIf { it.isFinite() }
}
