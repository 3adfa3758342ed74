/*
 * Serializable request body carrying a device's provider and token; platform falls back to
 * "android" when not given.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
public data class DeviceTokenUpsertRequest(
    val deviceId: String,
    val provider: String,
    val token: String,
    val platform: String = "android",
)
