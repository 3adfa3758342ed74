/*
 * Turns raw JSON text from reverse-geocoding and keyword-suggestion responses into domain results.
 * Both parsers share one lenient Json instance and the GeoPoiJson-to-GeoPoi mapping, and they
 * return null instead of throwing when the input is null or malformed.
 */
package com.rensavan.feature.profile.records.location

import com.rensavan.feature.route.map.LatLng
import kotlinx.serialization.json.Json

// ===== 逆地理编码 / 输入提示 的纯解析层（供 [GeoSearch] 实现复用） =====
// 忽略返回里多余的字段。
private val geoJson = Json { ignoreUnknownKeys = true }

/**
 * Name and address stay as decoded, which is empty when the field was absent, and lat/lng become a
 * LatLng.
 */
private fun GeoPoiJson.toDomain(): GeoPoi = GeoPoi(name, address, LatLng(lat, lng))

/** 逆地理编码解析：空白地址视为无地址；输入为 null 或解析失败 → null。 */
internal fun parseReverseGeoJson(raw: String?): ReverseGeoResult? {
    if (raw == null) return null
    return runCatching {
        val json = geoJson.decodeFromString<ReverseGeoJson>(raw)
        ReverseGeoResult(
            address = json.address?.takeIf { it.isNotBlank() },
            pois = json.pois.map(GeoPoiJson::toDomain),
        )
    }.getOrNull()
}

/** 输入提示解析：输入为 null 或解析失败 → null；成功则返回候选 POI 列表（可能为空）。 */
internal fun parseSuggestJson(raw: String?): List<GeoPoi>? {
    if (raw == null) return null
    return runCatching {
        geoJson.decodeFromString<SuggestJson>(raw).pois.map(GeoPoiJson::toDomain)
    }.getOrNull()
}
