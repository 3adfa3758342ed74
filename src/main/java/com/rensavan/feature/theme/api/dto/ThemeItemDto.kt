/*
 * Serializable theme entry; cdnUrl may be missing from the input and then defaults to null.
 */
package com.rensavan.feature.theme.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ThemeItemDto(
    val style: String,
    val cdnUrl: String? = null,
    val version: String,
    val label: String,
)
