/*
 * Drives the apply-confirm screen: state lives in one StateFlow updated by copy, and one-shot
 * outcomes go out on a SharedFlow of events. load fills the suggested texts, while select and
 * setNote keep a preset and a non-blank custom note mutually exclusive. submit reads the latest
 * state and sends either the trimmed note or the preset id, together with the plan fields, to the
 * repository. It then turns each error code into an event before clearing the submitting flag.
 */
package com.rensavan.feature.application.apply

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.application.data.ApplicationRepository
import com.rensavan.feature.match.invite.plan.InvitePlanState
import com.rensavan.feature.match.invite.plan.toFields
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ApplyConfirmViewModel(private val repo: ApplicationRepository) : ViewModel() {

    private val _ui = MutableStateFlow(ApplyConfirmUiState())
    val ui: StateFlow<ApplyConfirmUiState> = _ui.asStateFlow()

    /**
     * The buffer of 4 lets tryEmit hand events to slow collectors without suspending; once the
     * buffer is full, tryEmit returns false and the event is lost.
     */
    private val _events = MutableSharedFlow<ApplyConfirmEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<ApplyConfirmEvent> = _events.asSharedFlow()

    fun load(): Job = viewModelScope.launch {
        repo.suggestedTexts().onSuccess { texts -> _ui.update { it.copy(texts = texts) } }
    }

    fun select(textId: String?) {
        _ui.update { it.copy(selectedTextId = textId, note = "") } // 选预设 → 自定义清空
    }

    fun onPlan(v: InvitePlanState) {
        _ui.update { it.copy(plan = v) }
    }

    fun setNote(v: String) {
        // The note is cut to 200 characters; a blank value such as spaces leaves the selected
        // preset in place.
        val t = v.take(200)
        _ui.update {
            it.copy(
                note = t,
                selectedTextId = if (t.isNotBlank()) null else it.selectedTextId, // 自定义优先→清预设高亮
            )
        }
    }

    fun submit(femaleUid: String) {
        if (_ui.value.submitting) return
        viewModelScope.launch {
            _ui.update { it.copy(submitting = true) }
            val s = _ui.value
            val note = s.note.trim().takeIf { it.isNotBlank() }      // 自定义优先
            // A note of " hi " becomes "hi" and the preset id is dropped; an all-space note
            // becomes null, so the preset id is sent instead.
            val textId = if (note != null) null else s.selectedTextId
            repo.create(femaleUid, textId, note, s.plan.toFields())
                .onSuccess { _events.tryEmit(ApplyConfirmEvent.Submitted("邀请已发送，等待对方回应")) }
                .onFailure { e ->
                    val error = (e as? SbErrorException)?.error
                    val code = error?.code
                    val ev = when (code) {
                        "MATCH_L2_REQUIRED" -> ApplyConfirmEvent.L2Required
                        "MATCH_APPLY_LIMIT" -> {
                            // retryAfter arrives as a string in extra; a missing or non-numeric
                            // value yields null and the come-back-tomorrow message.
                            val retry = error?.extra?.get("retryAfter")?.toIntOrNull()
                            ApplyConfirmEvent.Toast(limitToastText(retry))
                        }
                        "IM_CONTENT_VIOLATION" -> ApplyConfirmEvent.Toast("附言包含违规内容，请修改后重试")
                        "FEATURE_DISABLED" -> ApplyConfirmEvent.Toast("异性匹配即将开放")
                        "MATCH_APPLY_DUPLICATE" -> ApplyConfirmEvent.CloseWithToast("已发送过邀请，等待对方回应")
                        "KYC_LEVEL_REQUIRED" -> ApplyConfirmEvent.L2Required
                        "INVITE_PLAN_INVALID" -> ApplyConfirmEvent.Toast(error?.message ?: "约局信息有误")
                        else -> ApplyConfirmEvent.Toast(error?.message ?: "提交失败，请重试")
                    }
                    _events.tryEmit(ev)
                }
            // Runs after either the success or the failure branch, clearing the flag so submit can
            // run again.
            _ui.update { it.copy(submitting = false) }
        }
    }

    /** 申请次数上限提示，按 retryAfter 秒数给出小时数 */
    private fun limitToastText(retryAfterSec: Int?): String = when {
        retryAfterSec == null -> "今日邀请已达上限，明天再试"
        // Integer division: 7200 gives 2 hours and 5400 gives 1; anything under 3600 falls to the
        // generic message.
        retryAfterSec >= 3600 -> "今日邀请已达上限，约 ${retryAfterSec / 3600} 小时后再试"
        else -> "今日邀请已达上限，请稍后再试"
    }
}
