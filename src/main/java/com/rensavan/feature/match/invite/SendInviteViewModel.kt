/*
 * Holds the state of a screen that sends an invite to one user. Navigation arguments give the
 * target id, a display name and the allowed sport types. The chosen sport and the optional plan
 * fields live in state flows. select changes the sport and lets onSportChanged adapt the plan,
 * while onPlan replaces the plan outright. send makes one repository call with the current sport,
 * note and plan fields, holds the sending flag up during the call, and turns the result into
 * one-shot events.
 */
package com.rensavan.feature.match.invite

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.invite.plan.InvitePlanState
import com.rensavan.feature.match.invite.plan.onSportChanged
import com.rensavan.feature.match.invite.plan.toFields
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SendInviteViewModel(
    private val repo: MatchRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when "userId" is absent, so construction fails
     * without a target user.
     */
    val toUserId: String = checkNotNull(savedStateHandle["userId"])

    /** 导航参：对方昵称；缺失或空白时为 "TA"。 */
    val nickname: String = (savedStateHandle["nickname"] as String?).orEmpty().ifBlank { "TA" }

    /** 导航参：对方的运动类型，逗号分隔；无可解析项 → 全部类型。 */
    val sports: List<SportType> = ((savedStateHandle["sports"] as String?).orEmpty())
        .split(",")
        .mapNotNull { name -> runCatching { SportType.valueOf(name.trim()) }.getOrNull() }
        .ifEmpty { SportType.values().toList() }

    /**
     * sports is never empty because of the ifEmpty fallback, so first() has a value. For example,
     * a missing argument splits to [""], valueOf fails, and all types are used.
     */
    private val _selected = MutableStateFlow(sports.first())
    val selected: StateFlow<SportType> = _selected.asStateFlow()

    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending.asStateFlow()

    /** 邀约卡可选的约局字段；换运动类型时经 onSportChanged 更新。 */
    private val _plan = MutableStateFlow(InvitePlanState())
    val plan: StateFlow<InvitePlanState> = _plan.asStateFlow()

    /**
     * With no replay, events sent while nobody collects are dropped. The buffer lets tryEmit
     * succeed for slow collectors until 4 events are pending; after that it returns false and the
     * event is lost.
     */
    private val _events = MutableSharedFlow<SendInviteEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<SendInviteEvent> = _events.asSharedFlow()

    fun select(s: SportType) {
        _selected.value = s
        // The sport is set first, and the plan is derived from its current value, so earlier edits
        // carry through onSportChanged.
        _plan.value = _plan.value.onSportChanged(s)
    }

    fun onPlan(v: InvitePlanState) { _plan.value = v }

    /**
     * Returns the launched Job, and onDone runs only on success.
     */
    fun send(note: String, onDone: () -> Unit) = viewModelScope.launch {
        _sending.value = true
        // The sport and plan are read once here, so edits made while the request runs do not
        // change it.
        repo.createInvite(toUserId, _selected.value, note, _plan.value.toFields())
            .onSuccess {
                _events.tryEmit(SendInviteEvent.Toast("邀请已发送"))
                onDone()
            }
            .onFailure { e ->
                val err = (e as? SbErrorException)?.error
                _events.tryEmit(
                    when (err?.code) {
                        "KYC_LEVEL_REQUIRED", "MATCH_L2_REQUIRED" -> SendInviteEvent.L2Required
                        "INVITE_PLAN_INVALID", "IM_CONTENT_VIOLATION" ->
                            SendInviteEvent.Toast(err?.message ?: "约局信息有误")
                        else -> SendInviteEvent.Toast(err?.message ?: "发送失败")
                    },
                )
            }
        // Runs after either branch, so sending stays true for the whole request.
        _sending.value = false
    }
}
