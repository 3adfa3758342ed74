/*
 * Wraps sport preferences in one serializable object under a "preferences" key.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportPreferencesPutRequest(val preferences: List<SportPreferenceDto>)
