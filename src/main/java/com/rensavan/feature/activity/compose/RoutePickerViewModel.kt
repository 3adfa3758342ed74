package com.rensavan.feature.activity.compose

import com.rensavan.feature.match.data.model.SportType

/** Chip codes listed first, in this order. */
internal val PRIMARY_CHIPS =
    listOf("RUNNING", "CYCLING", "HIKING", "TRAILRUNNING", "MOUNTAINEERING")

/**
 * Codes outside the primary five take SportType's label; a code that isn't an enum constant shows
 * as-is.
 */
internal fun routeChipLabel(code: String): String = when (code) {
    "RUNNING" -> "路跑"
    "CYCLING" -> "骑行"
    "HIKING" -> "徒步"
    "TRAILRUNNING" -> "越野跑"
    "MOUNTAINEERING" -> "登山"
    else -> runCatching { enumValueOf<SportType>(code).label }.getOrDefault(code)
}
