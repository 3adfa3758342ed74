/*
 * Loads the sent applications from the repository into a StateFlow of screen state and turns item
 * taps into one-shot navigation events on a SharedFlow. load must be called to fill the list, even
 * though the initial state already reports loading. onItemClick emits only for items that have a
 * conversation id and are ACTIVE or ACCEPTED.
 */
package com.rensavan.feature.application.sent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.application.api.dto.ApplicationDto
import com.rensavan.feature.application.data.ApplicationRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MyApplicationsViewModel(
    private val repo: ApplicationRepository
) : ViewModel() {

    private val _ui = MutableStateFlow(MyApplicationsUiState())
    val ui: StateFlow<MyApplicationsUiState> = _ui.asStateFlow()

    /**
     * tryEmit never suspends; with no collector the event is dropped, and with collectors the four
     * extra slots absorb bursts until they fill.
     */
    private val _events = MutableSharedFlow<MyApplicationsEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<MyApplicationsEvent> = _events.asSharedFlow()

    fun load(): Job = viewModelScope.launch {
        // Existing items stay in place while a reload runs, since only the loading flag changes
        // here.
        _ui.update { it.copy(loading = true) }
        // Sorting is descending on a boolean, so PENDING (true) comes before everything else; e.g.
        // PENDING at 100, ACTIVE at 300 and PENDING at 200 become 200, 100, 300.
        repo.list("sent")
            .onSuccess { resp ->
                // Pending applications first, newest first within each group
                val sorted = resp.applications.sortedWith(
                    compareByDescending<ApplicationDto> { it.status == "PENDING" }
                        .thenByDescending { it.createdAt }
                )
                _ui.update { it.copy(loading = false, items = sorted) }
            }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试"
                // Only an SbErrorException supplies a server message; any other failure, or a null
                // message, falls back to the fixed text.
                _ui.update { it.copy(loading = false, error = msg) }
            }
    }

    fun onItemClick(item: ApplicationDto) {
        // Taps on items without a conversation id do nothing, as do taps on statuses other than
        // ACTIVE and ACCEPTED.
        val convId = item.conversationId ?: return
        val status = item.status
        if (status == "ACTIVE") {
            _events.tryEmit(MyApplicationsEvent.OpenConversation(convId))
        } else if (status == "ACCEPTED") {
            // ACCEPTED carries status and expiresAt along, while ACTIVE sends the id alone with
            // both left null.
            _events.tryEmit(
                MyApplicationsEvent.OpenConversation(
                    conversationId = convId,
                    appStatus = "ACCEPTED",
                    appExpiresAt = item.expiresAt
                )
            )
        }
    }
}
