/*
 * Serializable block request naming the target user; reason is "MANUAL" unless the caller supplies
 * another value or null.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BlockRequest(
    val toUserId: String,
    
    val reason: String? = "MANUAL"
)
