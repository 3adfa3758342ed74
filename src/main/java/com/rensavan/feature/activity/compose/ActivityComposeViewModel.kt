package com.rensavan.feature.activity.compose

import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.invite.plan.ROUTE_PLAN_SPORTS

private const val AUTOSAVE_DEBOUNCE_MS = 500L

/** 一天的毫秒数。 */
private const val DAY_MS = 24 * 60 * 60 * 1000L

/** 容量校验：空 = 不限人数；否则 2~200 的整数。 */
fun parseActivityCapacity(text: String): CapacityParse {
    // Trimmed first, so whitespace-only text counts as empty and means unlimited.
    val t = text.trim()
    if (t.isEmpty()) return CapacityParse.Unlimited
    // Non-numeric or overflowing text gives null and becomes Invalid; 1 and 201 are Invalid too.
    val n = t.toIntOrNull()
    return if (n != null && n in 2..200) CapacityParse.Value(n) else CapacityParse.Invalid
}

/**
 * ROUTE_PLAN_SPORTS 中的运动用路线；其余运动（含未选）用场馆。
 */
fun activityLocationMode(sport: SportType?): ActivityLocationMode =
    if (sport != null && sport in ROUTE_PLAN_SPORTS) ActivityLocationMode.ROUTE else ActivityLocationMode.VENUE
