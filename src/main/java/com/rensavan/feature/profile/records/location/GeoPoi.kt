package com.rensavan.feature.profile.records.location

import com.rensavan.feature.route.map.LatLng

/** 地理检索结果（POI）：联想搜索与逆地理共用。 */
data class GeoPoi(
    val name: String,
    val address: String,
    val location: LatLng,
)
