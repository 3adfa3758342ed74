/*
 * Has the same shape as the put request, so both serialize identically.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportPreferencesResponse(val preferences: List<SportPreferenceDto>)
