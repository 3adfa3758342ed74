/*
 * Serializable payload naming a strategy, an event string and a from-version code.
 */
package com.rensavan.feature.upgrade.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpgradeEventRequest(
    val strategyId: String,
    val event: String,
    val fromVersionCode: Int,
)
