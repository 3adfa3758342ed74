/*
 * Drives the detail screen for one application: identifiers, creation time and an optional note
 * come from navigation arguments, and load() fills an observable UI state from the profile,
 * suggested-text and summary lookups. Accept and reject run through a shared guard that marks the
 * state as processing while the request is in flight. Results go out as one-shot events, and each
 * successful action also fires the invite-changed signal.
 */
package com.rensavan.feature.application.inbox

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.application.hexDecodeFromNav
import com.rensavan.feature.application.data.ApplicationRepository
import com.rensavan.feature.invite.data.InviteChangedSignal
import com.rensavan.feature.profile.data.ProfileRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ApplicationDetailViewModel(
    private val repo: ApplicationRepository,
    private val profileRepo: ProfileRepository,
    savedStateHandle: SavedStateHandle,
    private val changed: InviteChangedSignal,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException if the route omitted this argument, so the view
     * model cannot be built without id and maleUid.
     */
    val id: String = checkNotNull(savedStateHandle["id"])
    val maleUid: String = checkNotNull(savedStateHandle["maleUid"])
    private val suggestedTextId: String? = savedStateHandle["suggestedTextId"]
    /**
     * A missing createdAt becomes 0L and goes straight into the initial state.
     */
    private val createdAt: Long = savedStateHandle["createdAt"] ?: 0L
    // The note arrives hex-encoded through the navigation arguments.
    private val noteFromNav: String? =
        (savedStateHandle.get<String>("note"))?.takeIf { it.isNotBlank() }?.hexDecodeFromNav()

    /**
     * The name starts as a fallback derived from maleUid and is replaced only if the profile
     * lookup returns a nickname.
     */
    private val _ui = MutableStateFlow(ApplicationDetailUiState(maleName = applicantFallbackName(maleUid), createdAt = createdAt))
    val ui: StateFlow<ApplicationDetailUiState> = _ui.asStateFlow()

    /**
     * With no replay, events emitted while nobody collects are lost; the extra buffer of 4 lets
     * tryEmit succeed without suspending.
     */
    private val _events = MutableSharedFlow<ApplicationDetailEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<ApplicationDetailEvent> = _events.asSharedFlow()

    /**
     * Each lookup runs in its own coroutine, so updates may land in any order, and a failed lookup
     * leaves its field unchanged.
     */
    fun load() {
        viewModelScope.launch {
            profileRepo.viewProfile(maleUid).onSuccess { p ->
                p.nickname?.let { n -> _ui.update { it.copy(maleName = n) } }
            }
        }
        when {
            // A non-blank navigation note wins, and suggested texts are fetched only when there is
            // none; an unmatched id leaves noteText unset.
            !noteFromNav.isNullOrBlank() -> _ui.update { it.copy(noteText = noteFromNav) }
            suggestedTextId != null -> viewModelScope.launch {
                repo.suggestedTexts().onSuccess { list ->
                    list.firstOrNull { it.id == suggestedTextId }?.let { t ->
                        _ui.update { it.copy(noteText = t.content) }
                    }
                }
            }
        }
        viewModelScope.launch {
            repo.applicantSummary(id).onSuccess { s -> _ui.update { it.copy(summary = s) } }
        }
    }

    fun accept() = act {
        repo.accept(id)
            .onSuccess { res ->
                changed.emit()
                // Example: accepting at time T with a conversation id opens it with appExpiresAt =
                // T + 86_400_000.
                if (res.conversationId != null) {
                    _events.tryEmit(
                        ApplicationDetailEvent.OpenAcceptedConversation(
                            res.conversationId,
                            appExpiresAt = epochMillis() + FEMALE_FIRST_WINDOW_MS
                        )
                    )
                } else {
                    _events.tryEmit(ApplicationDetailEvent.CloseWithToast("已接受"))
                }
            }
            .onFailure(::onActionFailure)
    }

    fun reject() = act {
        repo.reject(id)
            .onSuccess {
                changed.emit()
                _events.tryEmit(ApplicationDetailEvent.CloseWithToast("已婉拒"))
            }
            .onFailure(::onActionFailure)
    }

    private fun onActionFailure(e: Throwable) {
        // Only SbErrorException carries a code; any other throwable falls to the generic toast.
        val err = (e as? SbErrorException)?.error
        when (err?.code) {
            "MATCH_L2_REQUIRED" -> _events.tryEmit(ApplicationDetailEvent.L2Required)
            "MATCH_APPLY_STATUS_CONFLICT" -> _events.tryEmit(ApplicationDetailEvent.CloseWithToast("该申请已失效"))
            else -> _events.tryEmit(ApplicationDetailEvent.Toast(err?.message ?: "操作失败，请重试"))
        }
    }

    private fun act(block: suspend () -> Unit) {
        // Calls made while processing is true are ignored.
        if (_ui.value.processing) return
        viewModelScope.launch {
            _ui.update { it.copy(processing = true) }
            block()
            _ui.update { it.copy(processing = false) }
        }
    }

    companion object {
        // 24 hours, during which the accepted conversation stays open for the first message.
        const val FEMALE_FIRST_WINDOW_MS = 86_400_000L
    }
}
