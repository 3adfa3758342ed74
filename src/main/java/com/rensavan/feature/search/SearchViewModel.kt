/*
 * Drives the search screen: typed text goes through a 300 ms debounced auto-search, while submit
 * and retry start an immediate search held in searchJob. Both paths call runSearch, which resolves
 * a cached location, matches a sport, queries the repository and writes phase and result into one
 * state flow. submitEpoch is shared by both paths: each submit increments it, and any debounced
 * event or in-flight result tagged with an older value is dropped. History is read and written
 * through the store in coroutines and copied into state afterwards.
 */
package com.rensavan.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.data.search.SearchHistoryStore
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.safety.location.LatLng
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.search.data.SearchRepository
import com.rensavan.feature.search.data.SearchResponseDto
import com.rensavan.feature.search.data.SearchSession
import com.rensavan.feature.search.data.isAllEmpty
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Fixed list of hot sports, in display order.
 */
val HOT_SPORTS: List<SportType> = listOf(
    SportType.RUNNING, SportType.BADMINTON, SportType.BASKETBALL, SportType.FITNESS,
    SportType.CYCLING, SportType.SWIMMING, SportType.TENNIS, SportType.HIKING,
)

class SearchViewModel(
  private val repo: SearchRepository,
  private val session: SearchSession,
  private val history: SearchHistoryStore,
  private val location: LocationProvider,
) : ViewModel() {

  // Tracks only the immediate search from submit or retry; debounced searches run inside the
  // collector launched in init and are never cancelled through this job.
  private var searchJob: Job? = null
  // onSubmit ごとにインクリメントする世代番号。
  // 古い検索結果の反映やデバウンス検索の発火をこの値の照合で抑止する。
  private var submitEpoch: Int = 0

  private val _state = MutableStateFlow(SearchUiState())
  val state: StateFlow<SearchUiState> = _state

  // onQueryChange を 300ms デバウンスして自動検索する（履歴へは保存しない）。
  private data class QueryEvent(val query: String, val epoch: Int)
  private val debounceQuery = MutableStateFlow(QueryEvent("", 0))

  init {
    // 履歴を非同期でロードして state へ反映する。
    viewModelScope.launch {
      _state.update { it.copy(history = history.list()) }
    }

    // デバウンスで発火する自動検索。こちらは履歴にも searchJob にも触らない。
    // transformLatest により、新しいイベントが来たら実行中の検索をキャンセルする。
    viewModelScope.launch {
      debounceQuery
        .debounce(300)
        .distinctUntilChanged()
        .transformLatest { ev ->
          // 入力後に onSubmit で世代が進んでいれば、このイベントはスキップする。
          emitAll(
            flow {
              // Example: typing a query records epoch 3; if the user submits before the 300 ms
              // pass, the epoch becomes 4 and this event finishes without searching.
              if (ev.epoch == submitEpoch) {
                runSearch(ev.query)
                emit(Unit)
              }
            },
          )
        }
        .collect {}
    }

    // セッションに残るクエリを state へ復元する。
    _state.update { it.copy(query = session.query.value, intentSport = matchSport(session.query.value)) }
  }

  // 位置は初回のみ取得してセッションにキャッシュする（取得失敗時は null）。
  private suspend fun loc(): LatLng? {
    // The separate flag lets a failed lookup stay cached as null, so the provider is asked at most
    // once for this session object.
    if (!session.locResolved) {
      session.cachedLoc = location.getCurrentLatLng().getOrNull()
      session.locResolved = true
    }
    return session.cachedLoc
  }

  // 文字入力ごとの自動検索はデバウンスを通すが、即時検索（submit/retry）は
  // searchJob 経由のまま。デバウンス側は submitEpoch 照合で発火を判定する。
  fun onQueryChange(q: String) {
    // state.query を即時反映しつつスポーツ判定を再計算する。
    _state.update { it.copy(query = q, intentSport = matchSport(q)) }
    // クエリが空になったら即座に初期画面へ戻し、旧クエリの結果を残さない。
    if (q.isBlank()) {
      _state.update { it.copy(phase = SearchPhase.Idle, result = SearchResponseDto()) }
    }
    // 直近クエリをセッションに保持する。
    session.query.value = q
    // デバウンス検索へ渡す（履歴には保存しない）。
    debounceQuery.value = QueryEvent(q, submitEpoch)
  }

  fun onSubmit(q: String) {
    val s = q.trim()
    // Blank or whitespace-only submits return here, so the epoch, history and running searches
    // stay unchanged.
    if (s.isEmpty()) return
    // 世代を進め、それ以前のデバウンス検索や結果反映を無効にする。
    submitEpoch++
    _state.update { it.copy(query = s, intentSport = matchSport(s)) }
    session.query.value = s
    viewModelScope.launch {
      history.add(s)
      _state.update { it.copy(history = history.list()) }
    }
    // The previous immediate search is cancelled before the new one starts, so two of them never
    // write results into state concurrently.
    searchJob?.cancel()
    searchJob = viewModelScope.launch { runSearch(s) }
  }

  fun retry() {
    searchJob?.cancel()
    // Retries whatever query state holds, which may be unsubmitted typed text; it does not advance
    // the epoch or add to history.
    searchJob = viewModelScope.launch { runSearch(_state.value.query) }
  }

  fun removeHistory(word: String) {
    viewModelScope.launch {
      history.remove(word)
      _state.update { it.copy(history = history.list()) }
    }
  }

  fun clearHistory() {
    viewModelScope.launch {
      history.clear()
      // The list is emptied locally instead of being read back from the store.
      _state.update { it.copy(history = emptyList()) }
    }
  }

  private suspend fun runSearch(q: String) {
    // 自分が起動された時点の世代
    val myEpoch = submitEpoch
    if (q.isBlank()) {
      // 空クエリは Idle に戻して終了する。
      _state.update { it.copy(phase = SearchPhase.Idle) }
      return
    }
    _state.update { it.copy(phase = SearchPhase.Searching) }
    val l = loc()
    val type = matchSport(q)
    val result = repo.searchAll(q, type?.name, l?.lat, l?.lng)
    // 検索中に onSubmit で世代が進んでいれば、古い結果は反映しない。
    result.onSuccess { dto ->
      if (myEpoch == submitEpoch) {
        // A matched sport shows Results even when every list is empty, while an unmatched query
        // with no hits shows Empty.
        val phase =
          if (!dto.isAllEmpty()) SearchPhase.Results
          else if (type != null) SearchPhase.Results
          else SearchPhase.Empty
        _state.update { it.copy(phase = phase, result = dto) }
      }
    }
    // エラー時も同じ世代に対してのみ遷移する。
    result.onFailure { if (myEpoch == submitEpoch) _state.update { it.copy(phase = SearchPhase.Error) } }
  }
}
