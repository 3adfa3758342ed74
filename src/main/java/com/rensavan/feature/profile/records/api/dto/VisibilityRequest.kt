/*
 * Kotlinx-serializable wrapper that carries a single visibility value as a plain string.
 */
package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class VisibilityRequest(val visibility: String)
