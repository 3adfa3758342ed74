/*
 * Serializable payload carrying a theme style, a competitive-data hiding flag and an update
 * timestamp.
 */
package com.rensavan.feature.theme.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ThemePrefResponse(
    val themeStyle: String,
    val hideCompetitiveData: Boolean,
    val updatedAt: Long
)
