package com.rensavan.feature.profile.records.wall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.profile.records.data.SportRecordRepository
import com.rensavan.feature.profile.records.data.model.RecordFilter
import com.rensavan.feature.profile.records.data.model.RecordType
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.profile.records.data.model.SportRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the profile's record wall: the filter tabs, the summary stats and the partner list.
 */
class RecordWallViewModel(
    private val repo: SportRecordRepository,
) : ViewModel() {

    /**
     * Holds the unfiltered list; stats and partners read from this, so they stay the same
     * whichever filter tab is selected.
     */
    private val _allRecords = MutableStateFlow<List<SportRecord>>(emptyList())
    val allRecords: StateFlow<List<SportRecord>> = _allRecords.asStateFlow()

    private val _filter = MutableStateFlow(RecordFilter.ALL)
    val filter: StateFlow<RecordFilter> = _filter.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    val visibleRecords: StateFlow<List<SportRecord>> =
        combine(_allRecords, _filter) { list, f ->
            when (f) {
                RecordFilter.ALL -> list
                RecordFilter.SESSION -> list.filter { it.type == RecordType.AUTO_SESSION }
                RecordFilter.POST -> list.filter { it.type == RecordType.MANUAL_POST }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Summary numbers computed from the full record set. */
    val stats: StateFlow<RecordWallStats> =
        _allRecords.map { list ->
            RecordWallStats(
                list.count { it.type == RecordType.AUTO_SESSION },
                list.size,
                list.mapNotNull { it.partner?.uid }.toSet().size,
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, RecordWallStats())

    /** Partner stats derived from all records. */
    val partners: StateFlow<List<PartnerStat>> =
        _allRecords.map { list -> partnerStatsOf(list) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun load() = viewModelScope.launch {
        _loading.value = true
        // Always fetches the full set regardless of the selected tab, because filtering happens
        // locally in visibleRecords and stats and partners need every record. On failure the
        // previous list stays in place, and loading is cleared either way.
        repo.list(RecordFilter.ALL).onSuccess { _allRecords.value = it.records }
        _loading.value = false
    }

    /**
     * Only re-derives visibleRecords from records already held; no fetch happens.
     */
    fun setFilter(f: RecordFilter) { _filter.value = f }

    /** Pin / unpin a record, then reload. */
    fun setPinned(id: String, pinned: Boolean) = viewModelScope.launch {
        // Reloads only on success, so a failed change leaves the shown list as it was. load()
        // starts its own coroutine and is not awaited here.
        repo.setPinned(id, pinned).onSuccess { load() }
    }

    /** Change who can see a record, then reload to reflect it. */
    fun setVisibility(id: String, visibility: RecordVisibility) = viewModelScope.launch {
        repo.setVisibility(id, visibility).onSuccess { load() }
    }

    /** Put a record on the square, or take it off, then reload. */
    fun setInSquare(id: String, inSquare: Boolean) = viewModelScope.launch {
        repo.setInSquare(id, inSquare).onSuccess { load() }
    }

    /** Delete a record, then reload. */
    fun delete(id: String) = viewModelScope.launch {
        repo.delete(id).onSuccess { load() }
    }
}

/**
 * [SportRecord] listesinden partner başına sıralı özet üretir.
 * Partneri olmayan kayıtlar atlanır.
 */
fun partnerStatsOf(records: List<SportRecord>): List<PartnerStat> {
    val byPartner = records
        .filter { it.partner != null }
        .groupBy { it.partner!!.uid }

    // Groups keep first-appearance order; the stable sort below leaves full ties in that order.
    return byPartner.map { (uid, sameUser) ->
        val top = sameUser.first().partner!!
        val byDate = sameUser.sortedByDescending { it.sessionDate }
        val mostRecent = byDate.first()
        // En yeni seanstan başlayarak türü bilinen ilk kaydın spor türü
        val sport = byDate.firstOrNull { it.sportType != null }?.sportType
        PartnerStat(
            uid = uid,
            nickname = top.nickname,
            avatarUrl = top.avatarUrl,
            sessionCount = sameUser.size,
            lastSessionAt = mostRecent.sessionDate,
            lastSportType = sport,
        )
    }
        .sortedWith(
            // Aynı seans sayısında: son seansı daha yeni olan partner üste gelsin
            compareByDescending<PartnerStat> { it.sessionCount }
                .thenByDescending { it.lastSessionAt },
        )
}

/**
 * Counts partnered records, e.g. partners with 3 and 2 sessions give 5.
 */
fun totalPartnerSessions(partners: List<PartnerStat>): Int = partners.sumOf { it.sessionCount }
