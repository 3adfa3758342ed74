package com.rensavan.feature.search

import com.rensavan.feature.search.data.SearchResponseDto

// UI state for the full-list screen, including the paging flags
// (loadingMore, hasMore, loadMoreFailed).
data class SearchMoreUiState(
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val error: Boolean = false,
    val query: String = "",
    val result: SearchResponseDto = SearchResponseDto(),
    val hasMore: Boolean = false,
    val loadMoreFailed: Boolean = false,
)
