/*
 * Keeps a live count for the invite badge by re-querying two repositories and publishing their sum
 * through a StateFlow. The init block refreshes once, then collects socket invite events (posting
 * a local notice when inviteNotification recognises the kind) and in-process change signals, each
 * triggering another refresh.
 */
package com.rensavan.feature.invite.badge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.notify.LocalNotifier
import com.rensavan.core.notify.NotifyChannel
import com.rensavan.feature.application.data.ApplicationRepository
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.invite.data.InviteChangedSignal
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.InviteStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// Count of PENDING received applications + PENDING invites for the current user.
// Socket invite events and `changed` signals trigger a re-fetch; `pending` is never
// mutated from socket payloads directly.
class InviteBadgeViewModel(
    private val imRepository: ImRepository,
    private val applicationRepository: ApplicationRepository,
    private val matchRepository: MatchRepository,
    private val notifier: LocalNotifier,
    private val changed: InviteChangedSignal,
) : ViewModel() {

    /**
     * Starts at 0, so observers see zero until the first refresh completes.
     */
    private val _pending = MutableStateFlow(0)
    val pending: StateFlow<Int> = _pending.asStateFlow()

    init {
        refresh()

        // Notify + refresh on each incoming invite socket event.
        viewModelScope.launch {
            imRepository.inviteEvents().collect { event ->
                inviteNotification(event.kind, event.fromNickname)?.let { notice ->
                    notifier.notify(
                        tag = "invite",
                        title = notice.title,
                        body = notice.body,
                        deepLink = notice.deepLink,
                        channel = NotifyChannel.NOTICE,
                    )
                }
                // Runs even when the event's kind yields no notice.
                refresh()
            }
        }

        // Refresh whenever an invite change is signalled in-process.
        viewModelScope.launch {
            changed.flow.collect { refresh() }
        }
    }

    /**
     * Each call launches its own coroutine and returns its Job; overlapping calls each write their
     * own sum, so the last to finish sets the value.
     */
    fun refresh() = viewModelScope.launch {
        // A failed Result counts as 0; for example, 2 pending applications plus a failed invite
        // fetch gives 2.
        val applications = applicationRepository.list("received", "PENDING").getOrNull()
            ?.applications?.size ?: 0
        // Invites are filtered to PENDING after fetching, unlike applications, which the query
        // itself filters.
        val invites = matchRepository.listInvites(false, 1).getOrNull()
            ?.count { it.status == InviteStatus.PENDING } ?: 0
        _pending.value = applications + invites
    }
}
