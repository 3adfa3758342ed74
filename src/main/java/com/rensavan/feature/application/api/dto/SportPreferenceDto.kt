/*
 * Serializable pair of sport type and skill level, both kept as unrestricted strings.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportPreferenceDto(
    val sportType: String,
    val skillLevel: String,
)
