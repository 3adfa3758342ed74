/*
 * Holds five Boolean flags, one per search category, each false when missing from the decoded
 * payload.
 */
package com.rensavan.feature.search.data

import kotlinx.serialization.Serializable

@Serializable
data class SearchHasMoreDto(
    val users: Boolean = false,
    val venues: Boolean = false,
    val coaches: Boolean = false,
    val activities: Boolean = false,
    val routes: Boolean = false,
)
