/*
 * A no-argument callback bound to one POI. Invoking it records the POI's name, then calls flyTo
 * toward the POI's location with keepPickedName set to true.
 */
package com.rensavan.feature.profile.records.location

import androidx.compose.runtime.MutableState

import com.rensavan.feature.route.map.LatLng

internal class PoiPickAction(
    private val poi: GeoPoi,
    private val pickedName: MutableState<String?>,
    private val pickedNameAnchor: MutableState<LatLng?>,
    private val currentCenter: MutableState<LatLng?>,
    private val pendingFlyTarget: MutableState<LatLng?>,
    private val mapCenter: MutableState<LatLng?>,
) : () -> Unit {
    override fun invoke() {
        // Unlike the row click in PoiRowItem, this action leaves the search query and the
        // suggestion visibility unchanged.
        pickedName.value = poi.name
        flyTo(pickedNameAnchor, currentCenter, pendingFlyTarget, mapCenter, poi.location, keepPickedName = true)
    }
}
