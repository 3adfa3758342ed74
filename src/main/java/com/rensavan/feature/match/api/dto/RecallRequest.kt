/*
 * Serializable query by sport, skill and optional gender; when omitted, paging asks for page 1
 * with 20 items.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecallRequest(
    val sportType: String,
    val skillLevel: String,
    val targetGender: String? = null,
    val page: Int = 1,
    val pageSize: Int = 20
)
