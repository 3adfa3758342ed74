package com.rensavan.feature.upgrade.data

import com.rensavan.feature.upgrade.api.dto.UpgradeDirectiveDto

/**
 * An upgrade prompt to show for the given [directive], and whether it is forced.
 */
data class UpgradePrompt(
    val directive: UpgradeDirectiveDto,
    val forced: Boolean,
    val fromVersionCode: Int,
)
