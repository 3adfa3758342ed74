/*
 * Serializable disclaimer payload pairing the disclaimer text with its version string.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DisclaimerResponse(
    val version: String,
    val text: String,
)
