package com.rensavan.feature.common.city

import com.rensavan.feature.safety.location.LocationProvider

/**
 * 设备坐标 → 城市表条目：先由坐标反查城市名，再交给 [CityCatalog.resolve]。
 */
open class CityLocator(private val locationProvider: LocationProvider) {
    /** 拿不到坐标时返回 null；城市名反查失败时以 null 交给 [CityCatalog.resolve]。 */
    open suspend fun locate(): CityEntry? =
        locationProvider.getCurrentLatLng().getOrNull()
            ?.let { CityCatalog.resolve(runCatching { locationProvider.cityNameOrNull(it) }.getOrNull()) }
}
