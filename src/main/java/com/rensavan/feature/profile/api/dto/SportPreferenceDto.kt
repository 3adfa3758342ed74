/*
 * Serializable pair of sport type and skill level, both held as unrestricted strings.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportPreferenceDto(
    val sportType: String,
    val skillLevel: String,
)
