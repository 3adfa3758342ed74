/*
 * Serializable wrapper for a preferences list; a missing preferences field decodes to an empty
 * list.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportPreferencesResponse(
    val preferences: List<SportPreferenceDto> = emptyList(),
)
