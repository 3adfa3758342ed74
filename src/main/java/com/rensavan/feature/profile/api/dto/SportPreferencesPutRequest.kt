/*
 * Serializable wrapper holding a list of sport preference entries under the key preferences.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportPreferencesPutRequest(
    val preferences: List<SportPreferenceDto>,
)
