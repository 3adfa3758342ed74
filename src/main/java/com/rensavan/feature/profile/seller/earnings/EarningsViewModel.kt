/*
 * Loads a seller's earnings summary and paged item list through the injected fetchPage function,
 * and publishes them as one immutable EarningsUiState on the read-only ui flow. load starts over
 * from page 1 and replaces the summary and items. loadMore appends the next page. Both run in
 * viewModelScope and share the page counter.
 */
package com.rensavan.feature.profile.seller.earnings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.profile.seller.earnings.api.SellerEarningsResponseDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

open class EarningsViewModel(
    private val fetchPage: suspend (page: Int) -> Result<SellerEarningsResponseDto>,
) : ViewModel() {

    private val _ui = MutableStateFlow(EarningsUiState())
    val ui: StateFlow<EarningsUiState> = _ui.asStateFlow()

    /**
     * Last page loaded successfully. load resets it to 1, and loadMore advances it only after a
     * successful fetch, so a failed request is retried with the same page number.
     */
    private var page = 1

    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        page = 1
        fetchPage(1)
            .onSuccess { dto ->
                _ui.update {
                    it.copy(
                        loading = false,
                        featureOff = false,
                        summary = dto.summary,
                        items = dto.items,
                        hasMore = dto.hasMore,
                    )
                }
            }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                // An SbErrorException carrying FEATURE_DISABLED shows the disabled state instead
                // of an error. Any other failure, including other exception types, takes the
                // message branch.
                if (err?.code == "FEATURE_DISABLED") {
                    _ui.update { it.copy(loading = false, featureOff = true) }
                } else {
                    _ui.update {
                        // Shows the server's message when present, otherwise the fixed fallback
                        // text.
                        it.copy(loading = false, error = err?.message ?: "加载失败，请重试")
                    }
                }
            }
    }

    fun loadMore() = viewModelScope.launch {
        val state = _ui.value
        // Skips the call while a page is in flight or when the last response said there are no
        // more pages.
        if (state.loadingMore || !state.hasMore) return@launch
        _ui.update { it.copy(loadingMore = true) }
        fetchPage(page + 1)
            .onSuccess { dto ->
                page += 1
                _ui.update { current ->
                    // Append only items whose order id is not already listed
                    val existingIds = current.items.map { item -> item.bizOrderId }.toSet()
                    // Example: if ids A and B are listed and the page returns B and C, only C is
                    // appended, so overlap with earlier pages doesn't duplicate rows.
                    val newItems = dto.items.filter { item -> item.bizOrderId !in existingIds }
                    current.copy(
                        items = current.items + newItems,
                        hasMore = dto.hasMore,
                        loadingMore = false,
                    )
                }
            }
            .onFailure {
                // A failed page only clears loadingMore. No error is shown and hasMore is
                // unchanged, so the next loadMore requests the same page again.
                _ui.update { it.copy(loadingMore = false) }
            }
    }
}
