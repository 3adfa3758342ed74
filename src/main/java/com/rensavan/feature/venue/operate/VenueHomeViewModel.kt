package com.rensavan.feature.venue.operate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.feature.venue.booking.data.VenueBookingRepository
import com.rensavan.feature.venue.data.VenueRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VenueHomeViewModel(
    private val repo: VenueRepository,
    private val bookingRepo: VenueBookingRepository,
    private val operateRepo: VenueOperateRepository,
) : ViewModel() {
    private val _ui = MutableStateFlow(VenueHomeUiState())
    val ui: StateFlow<VenueHomeUiState> = _ui.asStateFlow()

    /**
     * Each call launches a new coroutine and none is cancelled, so with overlapping calls the last
     * to finish writes the state.
     */
    fun load() = viewModelScope.launch {
        // Clearing error here hides the previous failure message while the retry is loading.
        _ui.update { it.copy(loading = true, error = null) }
        // Pending-fulfill counts owner orders in status PAID; a failed fetch counts as 0
        // and is not part of the venue call's error path.
        val pending = bookingRepo.listOwnerOrders("PAID").getOrNull()?.size ?: 0
        // Earnings summary for the today/month KPIs. A failure just leaves them null and
        // never affects the venue load's error path.
        val earnings = operateRepo.earnings(page = 1).getOrNull()?.summary
        // The fetches run one after another, so the venue call starts only after orders and
        // earnings return.
        repo.myVenues()
            .onSuccess { list ->
                _ui.update {
                    // Only the first venue supplies name and id. An empty list gives an empty name
                    // and a null venueId.
                    it.copy(loading = false, businessName = list.firstOrNull()?.name ?: "",
                        venueId = list.firstOrNull()?.id,
                        venueCount = list.size, pendingFulfillCount = pending, error = null,
                        todayGrossFen = earnings?.todayGrossFen, todayOrderCount = earnings?.todayOrderCount,
                        monthGrossFen = earnings?.monthGrossFen)
                }
            }
            .onFailure { _ ->
                _ui.update { it.copy(loading = false, pendingFulfillCount = pending, error = "加载失败，请重试",
                    todayGrossFen = earnings?.todayGrossFen, todayOrderCount = earnings?.todayOrderCount,
                    monthGrossFen = earnings?.monthGrossFen) }
            }
    }
}
