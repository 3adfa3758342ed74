/*
 * Domain model for a listed user: only userId is required, and distanceBucket defaults to null.
 */
package com.rensavan.feature.square.data.model

data class SquareUser(
    val userId: String,
    val nickname: String?,
    val avatarUrl: String?,
    val gender: String?,
    val distanceM: Int?,
    val distanceBucket: String? = null,
)
