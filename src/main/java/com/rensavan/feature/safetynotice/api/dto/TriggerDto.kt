/*
 * Serializable trigger holding a scene and priority; videoVersion may be omitted and then defaults
 * to null.
 */
package com.rensavan.feature.safetynotice.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class TriggerDto(
    val scene: String,
    val videoVersion: String? = null,
    val priority: Int,
)
