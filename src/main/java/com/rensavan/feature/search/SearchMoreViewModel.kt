/*
 * Drives the full list for one result category: init starts load, which resets to page 1 and
 * replaces the result, while loadMore requests page + 1 and merges it into the current result with
 * mergeAppend. Both paths search with the current query, a sport from matchSport, and a location
 * cached in SearchSession, so other holders of that session share the query and location.
 * hasMoreFor on the newest page decides whether loadMore may run again.
 */
package com.rensavan.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.safety.location.LatLng
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.search.data.SearchRepository
import com.rensavan.feature.search.data.SearchSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Single-category view of the search results. The query and the resolved
// location are shared through SearchSession. Keeps `page` and appends
// further pages via mergeAppend; hasMoreFor decides whether paging continues.
class SearchMoreViewModel(
    private val type: String,
    private val repo: SearchRepository,
    private val session: SearchSession,
    private val location: LocationProvider,
) : ViewModel() {

    /**
     * Starts with loading true and the session's current query, so the first load searches for
     * whatever query the session already holds.
     */
    private val _ui = MutableStateFlow(
        SearchMoreUiState(query = session.query.value),
    )
    val ui: StateFlow<SearchMoreUiState> = _ui.asStateFlow()

    /**
     * Last page fetched successfully; load resets it to 1 and loadMore advances it only after a
     * successful fetch, so a failed page is requested again on retry.
     */
    private var page: Int = 1

    init {
        load()
    }

    // Resolves the location once per session and caches it (null on failure).
    private suspend fun loc(): LatLng? {
        // locResolved is set even when the lookup fails, so a failure caches null and later
        // searches go out without coordinates instead of asking again.
        if (!session.locResolved) {
            session.cachedLoc = location.getCurrentLatLng().getOrNull()
            session.locResolved = true
        }
        return session.cachedLoc
    }

    fun onSubmit(q: String) {
        val trimmed = q.trim()
        // Blank input or the query already shown is ignored, so resubmitting the same text does
        // not refetch.
        if (trimmed.isEmpty() || trimmed == _ui.value.query) return
        session.query.value = trimmed
        _ui.update { it.copy(query = trimmed) }
        load()
    }

    fun load() = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = false, loadMoreFailed = false) }
        page = 1
        val q = _ui.value.query
        val pos = loc()
        val res = repo.searchType(
            q = q,
            sport = matchSport(q)?.name,
            lat = pos?.lat,
            lng = pos?.lng,
            type = type,
            page = page,
            pageSize = 20,
        )
        res.onSuccess { dto ->
            _ui.update {
                it.copy(
                    loading = false,
                    result = dto,
                    hasMore = hasMoreFor(type, dto),
                )
            }
        }
            .onFailure { _ui.update { it.copy(loading = false, error = true) } }
    }

    fun retry() = load()

    // Fetches the next page. Guarded via `loading`, `loadingMore`, `hasMore`
    // and `loadMoreFailed` so no duplicate or pointless requests are fired.
    fun loadMore() {
        val cur = _ui.value
        if (cur.loading || cur.loadingMore || !cur.hasMore || cur.loadMoreFailed) return
        viewModelScope.launch {
            _ui.update { it.copy(loadingMore = true) }
            val pos = loc()
            // Uses the query from the snapshot taken before launching; after the first load page
            // is 1, so this requests page 2.
            val res = repo.searchType(
                q = cur.query,
                sport = matchSport(cur.query)?.name,
                lat = pos?.lat,
                lng = pos?.lng,
                type = type,
                page = page + 1,
                pageSize = 20,
            )
            res.onSuccess { dto ->
                page += 1
                _ui.update { s ->
                    s.copy(
                        loadingMore = false,
                        result = mergeAppend(type, s.result, dto),
                        hasMore = hasMoreFor(type, dto),
                        loadMoreFailed = false,
                    )
                }
            }.onFailure {
                _ui.update { it.copy(loadingMore = false, loadMoreFailed = true) }
            }
        }
    }

    // Clears the load-more failure and tries the next page again.
    fun retryLoadMore() {
        // Clearing the flag first is what lets loadMore get past its guard.
        _ui.update { it.copy(loadMoreFailed = false) }
        loadMore()
    }
}
