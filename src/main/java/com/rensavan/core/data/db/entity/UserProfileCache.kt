/*
 * Holds one user's cached profile fields plus a numeric update time.
 */
package com.rensavan.core.data.db.entity

data class UserProfileCache(
    val userId: String,
    val nickname: String,
    val avatarUrl: String?,
    val gender: String,
    val city: String,
    val verifyLevel: String,
    val updatedAt: Long,
)
