/*
 * String constants for the two values that RuleBand.dayKind takes.
 */
package com.rensavan.feature.venue.operate.pricing

/**
 * 规则天型取值（与 [RuleBand.dayKind] 的字符串取值一致）。
 */
object VenueDayKind {
    const val WEEKDAY = "WEEKDAY"
    const val WEEKEND = "WEEKEND"
}
