/*
 * Maps share target types to detail-page routes and display labels.
 */
@file:JvmName("ShareRoutesKt")

package com.rensavan.feature.share.link

/**
 * 分享目标类型对应的详情页路由；id 为空或类型未知时返回 null。
 */
fun shareTargetRoute(type: String, id: String): String? {
    // An id made only of whitespace also counts as blank and gives null before the type is
    // checked.
    if (id.isBlank()) return null
    return when (type) {
        "ACTIVITY" -> "activities/$id/detail"
        "COACH" -> "coaches/$id/detail"
        "ROUTE" -> "routes/$id/detail"
        "VENUE" -> "venues/detail/$id"
        "RECORD" -> "records/$id/detail"
        else -> null
    }
}

/**
 * Unknown types fall back to a generic label instead of null, unlike shareTargetRoute.
 */
fun shareTypeLabel(type: String): String = when (type) {
    "ACTIVITY" -> "组队活动"
    "COACH" -> "教练"
    "ROUTE" -> "路线"
    "VENUE" -> "场地"
    "RECORD" -> "动态"
    else -> "嗒搭"
}
