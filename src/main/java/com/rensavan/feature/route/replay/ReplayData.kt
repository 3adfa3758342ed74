/*
 * Replay record whose derived members keep only those with track segments, plus their longest
 * distance.
 */
package com.rensavan.feature.route.replay

data class ReplayData(
    val recordId: String,
    val kind: String,
    val title: String?,
    /** Session start in epoch milliseconds; null when absent. */
    val sessionAtMs: Long?,
    val members: List<ReplayMember>,
) {
    val trackMembers: List<ReplayMember> get() = members.filter { it.segments.isNotEmpty() }
    /**
     * A null distance counts as 0, and no track members gives 0; distances null and 1200 give
     * 1200.
     */
    val maxDistanceM: Int get() = trackMembers.maxOfOrNull { it.distanceM ?: 0 } ?: 0
}
