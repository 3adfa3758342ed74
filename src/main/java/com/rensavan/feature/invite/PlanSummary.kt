/*
 * Builds a one-line invite plan summary from optional time, location and pay mode, or null when
 * none is set.
 */
package com.rensavan.feature.invite

import com.rensavan.feature.match.invite.plan.formatPlanTime

/** 邀约的计划摘要（时间 / 地点 / 谁买单）。
 *  有任一字段才返回，全空返回 null。 */
fun planSummaryLine(u: UnifiedInvite): String? {
    val parts = buildList {
        u.scheduledAtMs?.let { add("⏰ ${formatPlanTime(it)}") }
        u.locationLabel?.let { add("📍 $it") }
        // Pay modes other than HOST or AA, including null, add nothing.
        when (u.payMode) {
            "HOST" -> add("我请客")
            "AA" -> add("AA")
        }
    }
    return if (parts.isEmpty()) null else parts.joinToString(" · ")
}
