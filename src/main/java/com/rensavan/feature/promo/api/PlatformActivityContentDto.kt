/*
 * Holds one promo activity's display content, decoded with kotlinx.serialization; every field has
 * a default, so keys missing from the input become empty or null.
 */
package com.rensavan.feature.promo.api

import kotlinx.serialization.Serializable

/**
 * Only heroImageUrl defaults to an empty string; the other text fields default to null.
 */
@Serializable
data class PlatformActivityContentDto(
    val heroImageUrl: String = "",
    val highlight: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val rewardText: String? = null,
    val rules: List<String> = emptyList(),
    val steps: List<String> = emptyList(),
    val notes: String? = null,
    val buttons: List<PromoButtonDto> = emptyList()
)
