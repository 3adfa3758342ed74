/*
 * Asks the location provider for the current coordinates. On success it passes them to flyTo along
 * with the four shared map states. On failure it only sets the notice text and leaves the map
 * state untouched.
 */
package com.rensavan.feature.profile.records.location

import androidx.compose.runtime.MutableState

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.safety.location.LocationProvider

// 定位到当前位置，获取失败时提示。
private suspend fun locateCurrentPosition(
    locationProvider: LocationProvider,
    pickedNameAnchor: MutableState<LatLng?>,
    currentCenter: MutableState<LatLng?>,
    pendingFlyTarget: MutableState<LatLng?>,
    mapCenter: MutableState<LatLng?>,
    notice: MutableState<String?>,
) {
    locationProvider.getCurrentLatLng().onSuccess {
        // The result's lat and lng are copied into a new LatLng; keepPickedName is false here,
        // unlike the two POI pick paths.
        flyTo(
            pickedNameAnchor,
            currentCenter,
            pendingFlyTarget,
            mapCenter,
            LatLng(it.lat, it.lng),
            keepPickedName = false,
        )
    }.onFailure {
        notice.value = "尚未获取到当前位置"
    }
}
