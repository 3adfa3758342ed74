/*
 * Immutable snapshot of the search screen, replaced wholesale through copy; the defaults describe
 * an idle screen with no query, results, sport match or history.
 */
package com.rensavan.feature.search

import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.search.data.SearchResponseDto

data class SearchUiState(
    val query: String = "",
    val phase: SearchPhase = SearchPhase.Idle,
    /** Matched sport for `sport=` param (null = none) */
    val intentSport: SportType? = null,
    val result: SearchResponseDto = SearchResponseDto(),
    val history: List<String> = emptyList(),
)
