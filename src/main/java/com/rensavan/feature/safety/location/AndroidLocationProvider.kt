/*
 * Implements LocationProvider by forwarding each call unchanged to the core LocationManager, so
 * results, failures and nulls are exactly what it returns.
 */
package com.rensavan.feature.safety.location

import com.rensavan.core.location.LocationManager

/** Android 位置源：委托给高德定位封装 [LocationManager]。 */
class AndroidLocationProvider(
    private val locationManager: LocationManager,
) : LocationProvider {

    override suspend fun getCurrentLatLng(): Result<LatLng> = locationManager.getCurrentLatLng()

    override suspend fun reverseGeocodeOrNull(point: LatLng): String? = locationManager.reverseGeocodeOrNull(point)

    override suspend fun cityNameOrNull(point: LatLng): String? = locationManager.cityOrNull(point)
}
