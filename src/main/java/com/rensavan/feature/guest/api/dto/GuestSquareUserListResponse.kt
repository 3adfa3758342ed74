/*
 * Wraps a list of users and a hasMore flag; neither has a default, so decoding needs both fields.
 */
package com.rensavan.feature.guest.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuestSquareUserListResponse(
    val items: List<GuestSquareUserDto>,
    val hasMore: Boolean,
)
