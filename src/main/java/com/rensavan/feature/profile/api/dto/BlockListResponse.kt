/*
 * Serializable page of block items; fields missing from the JSON default to an empty list and
 * hasMore false.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BlockListResponse(
    val blocks: List<BlockItemDto> = emptyList(),
    val hasMore: Boolean = false
)
