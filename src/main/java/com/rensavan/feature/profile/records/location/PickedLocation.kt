package com.rensavan.feature.profile.records.location

/**
 * 选中的地点。坐标未知时 lat/lng 为 null。
 */
data class PickedLocation(
    val name: String,
    val lat: Double?,
    val lng: Double?,
)
