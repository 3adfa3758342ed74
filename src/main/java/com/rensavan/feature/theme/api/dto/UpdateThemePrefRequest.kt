/*
 * Serializable request that sets a theme style, where hideCompetitiveData falls back to false when
 * omitted.
 */
package com.rensavan.feature.theme.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateThemePrefRequest(
    val themeStyle: String,
    val hideCompetitiveData: Boolean = false
)
