/*
 * Serializable payload holding the current theme style string and a list of ThemeItemDto entries.
 */
package com.rensavan.feature.theme.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ThemeListResponse(
    val currentThemeStyle: String,
    val themes: List<ThemeItemDto>,
)
