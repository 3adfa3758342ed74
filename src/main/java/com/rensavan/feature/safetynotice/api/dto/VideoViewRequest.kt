/*
 * Serializable view request; all three string fields have no defaults, so each must be supplied.
 */
package com.rensavan.feature.safetynotice.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VideoViewRequest(
    val videoVersion: String,
    val status: String,
    val triggeredScene: String,
)
