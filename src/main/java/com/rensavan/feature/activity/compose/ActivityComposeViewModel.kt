/*
 * Holds the state behind the activity create and edit screen: a ComposeForm flow that the UI
 * edits, and an ActivityComposeUiState flow for flags, errors and lock data. Form edits go through
 * update, which clears the error and restarts a debounced autosave into ActivityDraftStore.
 * Autosave and manual draft saves run only when creating, after load has read any stored draft,
 * and before a successful submit. load either restores a local draft or, in edit mode, fills the
 * form from the repository detail, while loadEligibility may strip paid settings when the paid
 * feature is off. submit runs a chain of local checks, then creates or updates through the
 * repository and clears the draft after a successful create.
 */
package com.rensavan.feature.activity.compose

import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.invite.plan.ROUTE_PLAN_SPORTS
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.data.ActivityPaidRepository
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.activity.paid.CoverOrder
import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.paid.RefundPreset
import com.rensavan.feature.activity.paid.RefundRules
import com.rensavan.feature.activity.paid.fenToFeeInput
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val AUTOSAVE_DEBOUNCE_MS = 500L

/** 一天的毫秒数。 */
private const val DAY_MS = 24 * 60 * 60 * 1000L

/** 容量校验：空 = 不限人数；否则 2~200 的整数。 */
fun parseActivityCapacity(text: String): CapacityParse {
    // Trimming first means " 15 " parses as Value(15), and whitespace-only text counts as empty
    // and so as Unlimited.
    val t = text.trim()
    if (t.isEmpty()) return CapacityParse.Unlimited
    // toIntOrNull gives null for non-digits and for numbers beyond Int range, so "abc" and
    // "99999999999" both end up Invalid.
    val n = t.toIntOrNull()
    // Both bounds are inclusive: "2" and "200" pass, while "1" and "201" give Invalid.
    return if (n != null && n in 2..200) CapacityParse.Value(n) else CapacityParse.Invalid
}

/**
 * ROUTE_PLAN_SPORTS 中的运动用路线；其余运动（含未选）用场馆。
 */
fun activityLocationMode(sport: SportType?): ActivityLocationMode =
    if (sport != null && sport in ROUTE_PLAN_SPORTS) ActivityLocationMode.ROUTE else ActivityLocationMode.VENUE

/**
 * With editActivityId null the screen creates a new activity and uses local drafts; otherwise it
 * edits that activity and drafts stay off. clock is injected so the default start and the expiry
 * check can run against a fixed time.
 */
class ActivityComposeViewModel(
    private val repo: ActivityRepository,
    private val paidRepo: ActivityPaidRepository,
    private val draftStore: ActivityDraftStore,
    val editActivityId: String? = null,
    private val clock: () -> Long = { epochMillis() },
) : ViewModel() {
    // A fresh form starts 24 h ahead, that is 24 × 3,600,000 = 86,400,000 ms after clock().
    private val _form = MutableStateFlow(
        ComposeForm(
            startAt = clock() + 24 * 3_600_000L,
        ),
    )
    val form: StateFlow<ComposeForm> = _form.asStateFlow()

    private val _ui = MutableStateFlow(
        ActivityComposeUiState(
            isEdit = editActivityId != null,
        ),
    )
    val ui: StateFlow<ActivityComposeUiState> = _ui.asStateFlow()

    // Each edit here clears the shown error and the saved-draft flag and restarts autosave;
    // writing _form directly, as load and discardDraft do, skips both.
    fun update(transform: (ComposeForm) -> ComposeForm) {
        _form.update(transform)
        _ui.update { it.copy(error = null, draftSaved = false) }
        scheduleAutosave()
    }

    private var autosaveJob: Job? = null

    private fun scheduleAutosave() {
        // No autosave when editing, before load has read the stored draft (which the default form
        // would otherwise overwrite), or once the activity has been created.
        if (editActivityId != null ||
            !_ui.value.draftReady ||
            _ui.value.createdActivityId != null
        ) {
            return
        }
        // Cancelling the pending job makes this a debounce: edits at 0 ms and 300 ms lead to one
        // write at about 800 ms, holding the form as it is then.
        autosaveJob?.cancel()
        autosaveJob = viewModelScope.launch {
            delay(500)
            val currentForm = _form.value
            // A blank form removes the stored draft instead of saving an empty one.
            if (currentForm.isBlank()) {
                draftStore.clear()
            } else {
                draftStore.write(currentForm)
            }
        }
    }

    /** 新建活动时若收费功能未开通，清除收费设置。 */
    private fun dropPaidIfDisabled() {
        // Does nothing until eligibility is known; it is called after both eligibility and draft
        // loading, so whichever finishes last applies it.
        val eligibility = _ui.value.eligibility ?: return
        // Only for new activities; in edit mode the existing paid settings are kept.
        if (
            editActivityId == null &&
            !eligibility.paidEnabled &&
            (_form.value.paid || _form.value.feeText.isNotBlank())
        ) {
            // Going through update also schedules an autosave, so the stored draft loses its paid
            // settings as well.
            update {
                it.copy(
                    paid = false,
                    feeText = "",
                )
            }
        }
    }

    /** 丢弃草稿：重置表单并清除已保存的草稿。 */
    fun discardDraft() {
        // Cancelled first so a pending autosave cannot write the old form back after the reset.
        autosaveJob?.cancel()
        _form.value = ComposeForm(
            startAt = clock() + 24 * 3_600_000L,
        )
        _ui.update {
            it.copy(
                error = null,
                draftSaved = false,
                draftRestored = false,
                draftTimeExpired = false,
            )
        }
        // NonCancellable lets the clear finish even if the scope is cancelled while it runs.
        viewModelScope.launch {
            withContext(NonCancellable) { draftStore.clear() }
        }
    }

    // Sports in ROUTE_PLAN_SPORTS keep the current route; switching to any other sport drops every
    // route field.
    fun setSport(sport: SportType) = update { f ->
        if (sport in ROUTE_PLAN_SPORTS) {
            f.copy(sport = sport.name)
        } else {
            f.copy(
                sport = sport.name,
                routeId = null,
                routeName = null,
                routeFeatured = false,
                routeDistanceM = null,
                routeDifficulty = null,
                routePath = emptyList(),
            )
        }
    }

    fun selectRoute(r: RouteSummaryDto) = update { f ->
        f.copy(
            routeId = r.id,
            routeName = r.name,
            routeFeatured = r.featured,
            routeDistanceM = r.distanceM,
            routeDifficulty = r.difficulty,
            routePath = r.previewPath ?: emptyList(),
        )
    }

    fun clearRoute() = update { f ->
        f.copy(
            routeId = null,
            routeName = null,
            routeFeatured = false,
            routeDistanceM = null,
            routeDifficulty = null,
            routePath = emptyList(),
        )
    }

    // Picking a time by hand clears the notice that a restored draft's start was moved.
    fun setStartAt(ms: Long) {
        update { it.copy(startAt = ms) }
        _ui.update { it.copy(draftTimeExpired = false) }
    }

    // At nine covers the URL is ignored, though the call still clears the error and schedules
    // autosave like any edit.
    fun addCover(url: String) = update {
        if (it.covers.size >= 9) it else it.copy(covers = it.covers + url)
    }

    fun removeCover(i: Int) = update { it.copy(covers = CoverOrder.remove(it.covers, i)) }

    fun moveCover(from: Int, to: Int) = update { it.copy(covers = CoverOrder.move(it.covers, from, to)) }

    // Callers pass +1 when an upload starts and -1 when it ends; the floor at zero keeps extra
    // decrements from making the count negative.
    fun setUploading(delta: Int) =
        _ui.update {
            it.copy(
                uploading = (it.uploading + delta).coerceAtLeast(0),
            )
        }

    fun setBlocks(blocks: List<IntroBlock>) = update { it.copy(blocks = blocks) }

    fun setPaid(on: Boolean) = update { it.copy(paid = on) }

    // A preset whose policy is null leaves the current policy unchanged.
    fun setPreset(p: RefundPreset) {
        p.policy?.let { policy ->
            update { it.copy(policy = policy) }
        }
    }

    // Keys form a set, so reporting one field invalid twice adds it once; submit refuses a paid,
    // unlocked activity while any key remains.
    fun setRefundInputValid(key: String, valid: Boolean) =
        _ui.update {
            val invalid = if (valid) {
                it.invalidRefundInputs - key
            } else {
                it.invalidRefundInputs + key
            }
            it.copy(invalidRefundInputs = invalid)
        }

    fun editPolicy(transform: (RefundPolicy) -> RefundPolicy) =
        update { it.copy(policy = transform(it.policy)) }

    // On failure nothing changes and eligibility stays null, so dropPaidIfDisabled never acts.
    fun loadEligibility() = viewModelScope.launch {
        paidRepo.eligibility().onSuccess {
            _ui.update { ui -> ui.copy(eligibility = it) }
            dropPaidIfDisabled()
        }
    }

    fun load() = viewModelScope.launch {
        // The loaded flag makes every call after the first do nothing.
        if (_ui.value.loaded) return@launch
        _ui.update { it.copy(loaded = true) }
        val id = editActivityId
        if (id == null) {
            // A stored draft that is blank is treated as no draft.
            val saved = draftStore.read()?.takeIf { !it.isBlank() }
            if (saved != null) {
                // A start equal to or before now counts as expired; it is moved 24 h ahead and
                // draftTimeExpired lets the UI say so.
                val hadExpiredStart = saved.startAt <= clock()
                // Writes _form directly rather than through update, so restoring a draft schedules
                // no autosave.
                _form.update {
                    if (hadExpiredStart) {
                        saved.copy(startAt = clock() + 24 * 3_600_000L)
                    } else {
                        saved
                    }
                }
                _ui.update {
                    it.copy(
                        draftRestored = true,
                        draftTimeExpired = hadExpiredStart,
                    )
                }
            }
            // draftReady is set even when no draft existed; from here on autosave and saveDraft
            // may write.
            _ui.update { it.copy(draftReady = true) }
            dropPaidIfDisabled()
            return@launch
        }
        repo.detail(id).onSuccess { resp ->
            val a = resp.activity
            // When coverUrls is empty the single coverUrl is used, or no cover at all if that is
            // null too.
            val covers = a.coverUrls.ifEmpty { listOfNotNull(a.coverUrl) }
            _form.value = ComposeForm(
                covers = covers,
                title = a.title,
                sport = a.sportCategory,
                startAt = a.startAt,
                meetLocation = a.meetLocation,
                meetLat = a.meetLat,
                meetLng = a.meetLng,
                capacityText = a.capacity?.toString() ?: "",
                routeId = resp.route?.id,
                routeName = resp.route?.name,
                routeFeatured = resp.route?.featured ?: false,
                routeDistanceM = resp.route?.distanceM,
                routeDifficulty = resp.route?.difficulty,
                routePath = resp.route?.previewPath ?: emptyList(),
                blocks = resp.introBlocks ?: a.intro?.takeIf { it.isNotBlank() }?.let {
                    // introBlocks win; otherwise a non-blank plain intro becomes one "p" block;
                    // otherwise the blocks are empty.
                    listOf(IntroBlock(t = "p", text = it))
                } ?: emptyList(),
                paid = a.feeFen > 0,
                feeText = if (a.feeFen > 0) fenToFeeInput(a.feeFen) else "",
                policy = resp.refundPolicy ?: RefundPolicy.STANDARD,
                autoConfirm = a.autoConfirm,
            )
            // Fee, policy and commission are kept as locked values only when locked; submit passes
            // lockedFeeFen and lockedPolicy into the request and skips the refund-input check when
            // a fee is locked.
            val locked = resp.locked
            // minCapacity takes the current signup count, which submit uses as the lowest allowed
            // capacity when editing.
            _ui.update {
                it.copy(
                    locked = locked,
                    lockedFeeFen = if (locked) a.feeFen else null,
                    lockedPolicy = if (locked) resp.refundPolicy else null,
                    lockedCommission = if (locked) resp.commissionRatePct else null,
                    minCapacity = a.signupCount,
                    paidCount = resp.paidCount,
                )
            }
        }.onFailure { e ->
            val msg = (e as? SbErrorException)?.error?.message ?: "加载失败"
            // A server error shows its own message; any other failure shows the generic
            // load-failed text.
            _ui.update { it.copy(error = msg) }
        }
    }

    fun saveDraft() = viewModelScope.launch {
        val ui = _ui.value
        if (editActivityId != null ||
            ui.createdActivityId != null ||
            !ui.draftReady
        ) {
            return@launch
        }
        // Cancelling the pending autosave avoids a second write right after this one.
        autosaveJob?.cancel()
        val f = _form.value
        if (f.isBlank()) draftStore.clear() else draftStore.write(f)
        val saved = !f.isBlank()
        // The tick grows on every call so the UI can react each time, even when the message
        // repeats.
        _ui.update {
            it.copy(
                draftSavedTick = it.draftSavedTick + 1,
                draftSaved = saved,
                draftSavedMessage = if (f.isBlank()) "还没有可保存的内容" else "已保存草稿",
            )
        }
    }

    fun submit() {
        val u = _ui.value
        // submitting is set before the request starts, so a second tap while it runs, or any tap
        // after success, stops here.
        if (u.submitting || u.createdActivityId != null) return
        if (u.uploading > 0) {
            // The tick bump tells the UI a submit was refused because uploads are still running;
            // nothing else changes.
            _ui.update { it.copy(uploadBlockedTick = it.uploadBlockedTick + 1) }
            return
        }
        // The normalized policy is stored back into the form before the checks, so what is shown
        // matches what is checked and sent.
        val normalizedPolicy = RefundRules.normalize(_form.value.policy)
        _form.update { it.copy(policy = normalizedPolicy) }
        val form = _form.value
        if (
            form.paid &&
            u.lockedFeeFen == null &&
            u.invalidRefundInputs.isNotEmpty()
        ) {
            _ui.update { it.copy(error = "请填写完整的退款规则") }
            return
        }
        val fatal = validateForm(
            form,
            elig = u.eligibility,
            lockedFeeFen = u.lockedFeeFen,
            nowMs = clock(),
        )
        if (fatal != null) {
            _ui.update { it.copy(error = fatal) }
            return
        }
        // Unlimited and Invalid both give null here, so the signup check applies only to a number;
        // e.g. minCapacity 12 with capacity "10" stops with an error naming 12.
        val cap = parseActivityCapacity(form.capacityText) as? CapacityParse.Value
        // 编辑时名额不得低于已报名人数。
        if (
            editActivityId != null &&
            cap != null &&
            cap.n < u.minCapacity
        ) {
            _ui.update {
                it.copy(error = "名额不能小于已报名人数（${u.minCapacity}）")
            }
            return
        }
        _ui.update { it.copy(submitting = true, error = null) }
        val req = form.toRequest(
            lockedFeeFen = u.lockedFeeFen,
            lockedPolicy = u.lockedPolicy,
            isEdit = editActivityId != null,
        )
        // In edit mode the returned id also lands in createdActivityId, which stops autosave,
        // manual drafts and further submits.
        viewModelScope.launch {
            val id = editActivityId
            val result = if (id != null) {
                repo.updateActivity(id, req).map { it.id }
            } else {
                repo.create(req).map { it.activityId }
            }
            result.onSuccess { newId ->
                autosaveJob?.cancel()
                _ui.update { it.copy(submitting = false, createdActivityId = newId) }
                if (id == null) {
                    // NonCancellable lets the clear complete even if the scope is cancelled; any
                    // failure other than cancellation is dropped, as the activity already exists.
                    runCatching {
                        withContext(NonCancellable) {
                            draftStore.clear()
                        }
                    }.onFailure { e ->
                        if (e is CancellationException) throw e
                    }
                }
            }.onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message
                    ?: if (id == null) "发布失败" else "保存失败"
                // submitting returns to false so the user can retry; a server message wins over
                // the generic publish or save text.
                _ui.update { it.copy(submitting = false, error = msg) }
            }
        }
    }
}
