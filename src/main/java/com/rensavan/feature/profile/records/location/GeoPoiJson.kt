package com.rensavan.feature.profile.records.location

import kotlinx.serialization.Serializable

/** 地理搜索返回中的单条 POI（名称、地址、十进制度坐标）。 */
@Serializable
internal data class GeoPoiJson(
    val name: String = "",
    val address: String = "",
    val lat: Double,
    val lng: Double,
)
