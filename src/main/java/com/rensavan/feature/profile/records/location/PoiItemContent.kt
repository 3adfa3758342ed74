/*
 * Draws one POI row for a lazy list that calls it by index. It marks the row selected when the
 * POI's name equals pickedName, and it uses as the click handler a PoiPickAction built from the
 * same MutableState holders this class receives.
 */
package com.rensavan.feature.profile.records.location

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.remember

/**
 * 选点列表中单个 POI 行的 itemContent：按下标取 POI，名字与 pickedName 相同时显示为选中，
 * 点击处理按 POI 记住。
 */
class PoiItemContent(
    private val items: List<GeoPoi>,
    private val pickedName: androidx.compose.runtime.MutableState<String?>,
    private val pickedNameAnchor:
        androidx.compose.runtime.MutableState<com.rensavan.feature.route.map.LatLng?>,
    private val currentCenter:
        androidx.compose.runtime.MutableState<com.rensavan.feature.route.map.LatLng?>,
    private val pendingFlyTarget:
        androidx.compose.runtime.MutableState<com.rensavan.feature.route.map.LatLng?>,
    private val mapCenter:
        androidx.compose.runtime.MutableState<com.rensavan.feature.route.map.LatLng?>,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
    // The index must lie within items, otherwise this line throws.
    val item = items[index]
    // Selection compares names only, so two POIs with the same name both appear selected.
    PoiRow(
        title = item.name,
        subtitle = item.address,
        selected = pickedName.value == item.name,
        onClick = remember(item) {
            // Keyed on item only, so the action is reused while that POI stays in this slot.
            // Swapping a state holder instance does not rebuild it.
            PoiPickAction(
                item, pickedName, pickedNameAnchor,
                currentCenter, pendingFlyTarget, mapCenter,
            )
        },
    )
    }
}
