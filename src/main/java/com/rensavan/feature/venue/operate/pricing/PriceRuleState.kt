package com.rensavan.feature.venue.operate.pricing

import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto

/**
 * UI 状态
 */
data class PriceRuleState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val saving: Boolean = false,
    val savedToast: String? = null,
    val bands: List<RuleBand> = emptyList(),
    val courts: List<VenueCourtDto> = emptyList(),   // 球场列表
    val courtsLoaded: Boolean = false,                // 球场列表是否已加载
    val validationErrors: List<String> = emptyList(),  // 校验报错
    val emptyCoverageWarnings: List<CourtCoverageWarning> = emptyList(),  // 空覆盖警告
) {
    /** 在用的球场ID集合 */
    val courtIds: List<String> get() = courts.filter { it.enabled }.map { it.id }

    /** 在用的球场数 */
    fun getEnabledCourtCount(): Int = courtIds.size
}
