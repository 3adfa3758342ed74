/*
 * Serializable wrapper pairing a list of ApplicationDto entries with a hasMore flag.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationListResponse(
    val applications: List<ApplicationDto>,
    val hasMore: Boolean,
)
