/*
 * Decodes the home banner list payload. Data that is not an object gives null. Each entry under
 * items is decoded with the shared SbJson instance and dropped if decoding fails. autoplayMs falls
 * back to DEFAULT_AUTOPLAY_MS.
 */
package com.rensavan.feature.shell.home.banner

import com.rensavan.core.network.SbJson
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

const val DEFAULT_AUTOPLAY_MS = 4000L

/** 客户端可处理的轮播目标类型，逗号分隔。 */
const val SUPPORTED_BANNER_TARGETS = "ROUTE,ACTIVITY,USER,RECORD,VENUE,COACH,PROMO_PAGE,LINK,FEATURE,NONE,FEATURE:MATCH,FEATURE:ACTIVITY_LIST,FEATURE:ACTIVITY_COMPOSE,FEATURE:VENUE_LIST,FEATURE:COACH_LIST,FEATURE:ROUTE_FEATURED,FEATURE:SUPPORT_CHAT"

/** 解析首页轮播列表 `data`。单条不可解析则静默跳过。 */
fun parseBannerList(data: JsonElement): HomeBannerListDto? {
    val obj = data as? JsonObject ?: return null
    // A missing or non-array items field gives an empty list rather than null.
    val items = (obj["items"] as? JsonArray).orEmpty().mapNotNull {
        runCatching { SbJson.instance.decodeFromJsonElement(HomeBannerDto.serializer(), it) }.getOrNull()
    }
    // A fractional value such as 3.5 has no long form, so it also falls back to 4000.
    val autoplay = (obj["autoplayMs"] as? JsonPrimitive)?.longOrNull ?: DEFAULT_AUTOPLAY_MS
    return HomeBannerListDto(items, autoplay)
}
