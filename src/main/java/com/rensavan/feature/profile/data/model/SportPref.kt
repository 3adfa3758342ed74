/*
 * Pairs a sport type with a skill level, both plain strings.
 */
package com.rensavan.feature.profile.data.model

data class SportPref(
    val sportType: String,
    val skillLevel: String,
)
