/*
 * Serializable add-court request body whose optional name defaults to null.
 */
package com.rensavan.feature.venue.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddCourtRequest(
    val name: String? = null,
)
