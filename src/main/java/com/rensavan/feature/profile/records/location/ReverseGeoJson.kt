package com.rensavan.feature.profile.records.location

import kotlinx.serialization.Serializable

/** 反查地址响应的 JSON 形状。 */
@Serializable
internal data class ReverseGeoJson(
    val address: String? = null,
    val pois: List<GeoPoiJson> = emptyList(),
)
