/*
 * Holds the decoded upgrade-check payload; upgrade is null when the field is omitted or sent as
 * null.
 */
package com.rensavan.feature.upgrade.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpgradeCheckResponse(
    val upgrade: UpgradeDirectiveDto? = null,
)
