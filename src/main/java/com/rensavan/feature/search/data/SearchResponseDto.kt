/*
 * Holds one decoded search response: separate result lists for users, venues, coaches, activities
 * and routes, plus a SearchHasMoreDto value.
 */
package com.rensavan.feature.search.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so each JSON key is optional when decoding; a missing list becomes
 * empty instead of failing.
 */
@Serializable
data class SearchResponseDto(
    val users: List<SearchUserDto> = emptyList(),
    val venues: List<SearchVenueDto> = emptyList(),
    val coaches: List<SearchCoachDto> = emptyList(),
    val activities: List<SearchActivityDto> = emptyList(),
    val routes: List<SearchRouteDto> = emptyList(),
    val hasMore: SearchHasMoreDto = SearchHasMoreDto(),
)
