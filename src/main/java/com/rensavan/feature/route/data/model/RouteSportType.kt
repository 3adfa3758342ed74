/*
 * Eight route sport types with Chinese labels; their constant names form ROUTE_SPORT_NAMES.
 */
package com.rensavan.feature.route.data.model

/** 线路支持的运动类型。 */
enum class RouteSportType(val label: String) {
    RUNNING("跑步"),
    TRAILRUNNING("越野跑"),
    CYCLING("骑行"),
    HIKING("徒步"),
    MOUNTAINEERING("登山"),
    RIVERTRACING("溯溪"),
    KAYAK("皮划艇"),
    PADDLEBOARD("桨板")
}
