package com.rensavan.feature.profile.records.location

import com.rensavan.feature.route.map.LatLng

/**
 * 逆地理编码 + 输入提示（POI 关键字搜索）端口。入参坐标为十进制度(`lat`/`lng`)。
 */
interface GeoSearch {
    /** 是否在当前平台可用。 */
    val supported: Boolean

    /** 输入提示：[query] 关键字 → 候选 POI（带坐标）。 */
    suspend fun suggest(query: String): Result<List<GeoPoi>>

    /** 逆地理编码：选点 → 地址文本 + POI 列表（见 [ReverseGeoResult]）。 */
    suspend fun reverseGeocode(point: LatLng): Result<ReverseGeoResult>
}
