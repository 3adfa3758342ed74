/*
 * Renders one POI row of a lazy list at index i, showing the POI's name as the title and its
 * address as the subtitle. A click clears the query, hides the suggestions, stores the picked
 * name, then calls flyTo toward the POI with keepPickedName set to true.
 */
package com.rensavan.feature.profile.records.location

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rensavan.feature.route.map.LatLng

private class PoiRowItem(
    private val items: List<GeoPoi>,
    private val query: MutableState<String>,
    private val showSuggestions: MutableState<Boolean>,
    private val pickedName: MutableState<String?>,
    private val pickedNameAnchor: MutableState<LatLng?>,
    private val currentCenter: MutableState<LatLng?>,
    private val pendingFlyTarget: MutableState<LatLng?>,
    private val mapCenter: MutableState<LatLng?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // The click lambda captures poi, so a click acts on the item that was shown when this row
        // was composed.
        val poi = items[i]
        PoiRow(
            title = poi.name,
            subtitle = poi.address,
            onClick = {
                query.value = ""
                showSuggestions.value = false
                pickedName.value = poi.name
                flyTo(pickedNameAnchor, currentCenter, pendingFlyTarget, mapCenter, poi.location, keepPickedName = true)
            },
        )
    }
}
