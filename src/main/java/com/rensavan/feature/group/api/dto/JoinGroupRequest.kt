/*
 * Serializable join payload; deviceId defaults to null, so a decoded input may omit it.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
public data class JoinGroupRequest(
    val livenessGenderToken: String,
    val deviceId: String? = null,
)
