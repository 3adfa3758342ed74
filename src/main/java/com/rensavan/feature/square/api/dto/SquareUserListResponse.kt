/*
 * Serializable page of SquareUserDto items, with a hasMore flag and an optional me entry.
 */
package com.rensavan.feature.square.api.dto

import kotlinx.serialization.Serializable

/**
 * Because me defaults to null, input without that field still decodes.
 */
@Serializable
data class SquareUserListResponse(
    val items: List<SquareUserDto>,
    val hasMore: Boolean,
    val me: SquareUserDto? = null,
)
