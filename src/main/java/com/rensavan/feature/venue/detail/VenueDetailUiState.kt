package com.rensavan.feature.venue.detail

import com.rensavan.feature.venue.api.dto.VenueDto
import com.rensavan.feature.venue.dynamic.api.dto.VenueDynamicDto

/** 详情 UI 状态 */
data class VenueDetailUiState(
    val loading: Boolean = true,
    val venue: VenueDto? = null,
    val featureOff: Boolean = false,
    val error: String? = null,
    /** 场馆动态 */
    val dynamics: List<VenueDynamicDto> = emptyList(),
    val dynamicsLoading: Boolean = true,
)
