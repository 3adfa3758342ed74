package com.rensavan.feature.safety.location

/**
 * 位置源：取当前位置，以及最近一次定位顺带的地址与城市。
 * - Android：高德定位（[AndroidLocationProvider]）。
 */
interface LocationProvider {
    /** 取一次当前位置（GCJ-02）。无权限/无信号时以 Result.failure 返回。 */
    suspend fun getCurrentLatLng(): Result<LatLng>

    /** [point] 的友好地址；不可用时 null，由调用方回退到坐标。 */
    suspend fun reverseGeocodeOrNull(point: LatLng): String?

    /** [point] 所在城市名；不可用时 null。 */
    suspend fun cityNameOrNull(point: LatLng): String?
}
