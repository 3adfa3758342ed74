/*
 * Pairs a sport type with a skill level, both kept as unvalidated strings, for kotlinx
 * serialization.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportPreferenceDto(
    val sportType: String,
    val skillLevel: String,
)
