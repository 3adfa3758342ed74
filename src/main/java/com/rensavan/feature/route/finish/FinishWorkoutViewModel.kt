/*
 * Drives the workout finish screen. bind seeds the state from a GPS save payload, and the on*
 * methods edit text, images, visibility and sport. publish then either creates a GPS track record
 * or, when a target is chosen and a binding repository exists, sends the track to that target;
 * saveAsRoute creates a route from the same path. All state lives in one MutableStateFlow changed
 * through atomic update calls, and results go out through a small SharedFlow. The publishing and
 * routeSaving flags are claimed inside update before any coroutine starts, so repeated taps launch
 * at most one request. bind must run first: without a payload, publish and saveAsRoute return
 * early.
 */
package com.rensavan.feature.route.finish

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.profile.records.data.SportRecordRepository
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.route.api.dto.CreateRouteRequest
import com.rensavan.feature.route.bind.BindOutcome
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.bind.TrackBindingRepository
import com.rensavan.feature.route.bind.TrackBindingRequest
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.data.model.ROUTE_SPORT_NAMES
import com.rensavan.feature.route.stats.toDto
import com.rensavan.feature.route.track.GpsSavePayload
import com.rensavan.feature.route.track.SavePayloadHolder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** 输入框 placeholder（按选中绑定类型，未绑定不引导组队） */
fun finishTextPlaceholder(target: BindTarget?): String = when (target?.kind) {
    // A null kind means nothing is bound, so the hint does not mention a team. INVITE gets its own
    // wording, and every other kind falls back to the team prompt.
    null -> "说说这次运动…"
    "INVITE" -> "说说这次搭子运动…（可选）"
    else -> "说说这次组队…（可选）"
}

/**
 * Unlocks the target and, if one is set, puts it first in candidates so it stays selectable.
 * distinct drops the duplicate, so target B with candidates [A, B] gives [B, A].
 */
internal fun FinishUiState.unlockedTarget(): FinishUiState {
    val t = target ?: return copy(targetLocked = false)
    val merged = (listOf(t) + candidates).distinct()
    return copy(candidates = merged, targetLocked = false)
}

/**
 * Clears inSquare once the state stops qualifying, for example after the last image is removed or
 * visibility leaves PUBLIC.
 */
internal fun FinishUiState.syncSquare(): FinishUiState =
    if (inSquare && !squareEligible) copy(inSquare = false) else this

/** Финиш тренировки → публикация записи, привязка трека к цели или сохранение маршрута. */
class FinishWorkoutViewModel(
    private val records: SportRecordRepository,
    private val routes: RouteRepository,
    private val binding: TrackBindingRepository? = null,
) : ViewModel() {

    /**
     * onText truncates notes to MAX_TEXT characters; addImage ignores images beyond MAX_IMAGES.
     */
    companion object {
        const val MAX_TEXT = 1000
        const val MAX_IMAGES = 9
    }

    private val _ui = MutableStateFlow(FinishUiState())
    val ui: StateFlow<FinishUiState> = _ui.asStateFlow()

    /**
     * There is no replay, so events emitted while nothing collects are lost. With a slow
     * collector, emit suspends once the four buffer slots are full.
     */
    private val _events = MutableSharedFlow<FinishEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<FinishEvent> = _events.asSharedFlow()

    /**
     * Only the first payload is accepted, and later calls keep the current edits. A target carried
     * by the payload is locked. Otherwise, if a binding repository exists, candidates are loaded
     * in the background.
     */
    fun bind(payload: GpsSavePayload) {
        if (_ui.value.payload != null) return
        val seededTarget = payload.bindTarget
        _ui.update {
            it.copy(
                payload = payload,
                sportType = payload.sportType,
                target = seededTarget,
                targetLocked = seededTarget != null,
            )
        }
        // Without a binding repository no candidates are fetched, and publish never takes the
        // binding branch.
        val repo = binding ?: return
        if (seededTarget == null) {
            viewModelScope.launch {
                // Candidates are looked up by the track's start and end times.
                val found = repo.candidates(payload.startedAtMs, payload.endedAtMs)
                _ui.update { it.copy(candidates = found) }
            }
        }
    }

    fun selectTarget(t: BindTarget) {
        // Ignored while the target is locked, a request is running, or the replace prompt is open,
        // so the target cannot change under a pending request.
        _ui.update { if (it.targetLocked || it.publishing || it.confirmReplace) it else it.copy(target = t) }
    }

    /**
     * Cancelling the replace prompt also unlocks the target, so another one can be picked.
     */
    fun dismissReplace() = _ui.update { it.copy(confirmReplace = false).unlockedTarget() }

    /**
     * publishing is already false here because the NeedsReplace branch reset it, so submitBinding
     * can claim it again.
     */
    fun confirmReplace() {
        _ui.update { it.copy(confirmReplace = false) }
        submitBinding(replace = true)
    }

    fun consumeNotice() = _ui.update { it.copy(notice = null) }

    fun onText(v: String) = _ui.update { it.copy(text = v.take(MAX_TEXT)) }
    fun addImage(url: String) = _ui.update {
        if (it.images.size >= MAX_IMAGES) it else it.copy(images = it.images + url)
    }
    fun removeImage(index: Int) = _ui.update {
        // Out-of-range indexes are ignored. Removal re-checks eligibility, so removing the only
        // image clears inSquare.
        if (index !in it.images.indices) it else it.copy(images = it.images.toMutableList().apply { removeAt(index) }).syncSquare()
    }

    /**
     * visibilityChanged records that the user touched visibility; submitBinding sends visibility
     * only when it is set.
     */
    fun onVisibility(v: RecordVisibility) = _ui.update { it.copy(visibility = v, visibilityChanged = true).syncSquare() }
    /**
     * Turning the square on is refused unless squareEligible already holds.
     */
    fun onInSquare(v: Boolean) = _ui.update { it.copy(inSquare = v && it.squareEligible) }
    fun onSport(name: String) = _ui.update { it.copy(sportType = name) }

    fun publish() {
        val s = _ui.value
        val payload = s.payload ?: return
        if (s.publishedRecordId != null) return // идемпотентность: уже опубликовано
        // Bind-ветка: запись уходит в выбранную цель.
        if (s.target != null && binding != null) {
            submitBinding(replace = false)
            return
        }
        // started is set inside update, so the check and the claim are one atomic step. If another
        // publish already holds publishing, this call does nothing.
        var started = false
        _ui.update {
            started = !it.publishing && it.publishedRecordId == null
            if (started) it.copy(publishing = true) else it
        }
        if (!started) return

        // The request uses snapshot s, taken before the claim, so edits made while it runs are not
        // sent.
        viewModelScope.launch {
            val pathJson = Json.encodeToString(payload.path)
            val result = records.createGpsTrack(
                sportType = s.sportType,
                trackJson = pathJson,
                distanceM = payload.distanceM,
                paceSecPerKm = payload.paceSecPerKm,
                startedAtMs = payload.startedAtMs,
                endedAtMs = payload.endedAtMs,
                sourceRouteId = payload.sourceRouteId,
                text = s.text.trim().ifEmpty { null },
                imageUrls = s.images,
                elapsedSec = payload.elapsedSec,
                visibility = s.visibility,
                inSquare = s.inSquare && s.squareEligible,
                trackBreaks = payload.breaks,
                trackStats = payload.stats,
            )
            // On failure no event or notice is produced and publishedRecordId stays null, so
            // publishing can be retried. publishing is cleared either way.
            if (result.isSuccess) {
                val record = result.getOrThrow()
                _ui.update { it.copy(publishedRecordId = record.id) }
                _events.emit(FinishEvent.Published(record.id))
            }
            _ui.update { it.copy(publishing = false) }
        }
    }

    /** Привязка трека к цели: Success → опубликовано · NeedsReplace → подтверждение замены · Forbidden → цель снимается · Failed → сообщение. */
    private fun submitBinding(replace: Boolean) {
        // Uses the same claim-before-launch step as publish, and also requires a payload and a
        // target. State is read again after the claim so the request carries the current target.
        val repo = binding ?: return
        var started = false
        _ui.update {
            started = !it.publishing && it.publishedRecordId == null && it.payload != null && it.target != null
            if (started) it.copy(publishing = true) else it
        }
        if (!started) return
        val s = _ui.value
        val payload = s.payload ?: return
        val target = s.target ?: return

        viewModelScope.launch {
            // Sends null instead of a pace outside 1..3600, an empty image list, empty breaks, or
            // a visibility the user never changed.
            val outcome = repo.bind(
                TrackBindingRequest(
                    kind = target.kind,
                    refId = target.refId,
                    trackJson = Json.encodeToString(payload.path),
                    startedAtMs = payload.startedAtMs,
                    endedAtMs = payload.endedAtMs,
                    elapsedSec = payload.elapsedSec,
                    paceSecPerKm = payload.paceSecPerKm.takeIf { it in 1..3600 },
                    text = s.text.trim().ifEmpty { null },
                    imageUrls = s.images.takeIf { it.isNotEmpty() },
                    visibility = if (s.visibilityChanged) s.visibility.name else null,
                    replace = replace,
                    distanceM = payload.distanceM,
                    trackBreaks = payload.breaks.takeIf { it.isNotEmpty() },
                    trackStats = payload.stats?.toDto(),
                )
            )
            // Forbidden drops the target from candidates altogether, while Failed keeps it
            // selectable through unlockedTarget. Neither one sets publishedRecordId.
            when (outcome) {
                is BindOutcome.Success -> {
                    _ui.update { it.copy(publishedRecordId = outcome.recordId) }
                    _events.emit(FinishEvent.Published(outcome.recordId))
                }
                BindOutcome.NeedsReplace -> _ui.update { it.copy(confirmReplace = true) }
                is BindOutcome.Forbidden -> _ui.update { ui ->
                    ui.copy(
                        candidates = ui.candidates - target,
                        target = null, targetLocked = false,
                        notice = outcome.message,
                    )
                }
                is BindOutcome.Failed -> _ui.update { it.copy(notice = outcome.message).unlockedTarget() }
            }
            // Runs after every outcome, including NeedsReplace, so confirmReplace can start a new
            // request.
            _ui.update { it.copy(publishing = false) }
        }
    }

    fun saveAsRoute(name: String, difficulty: String, visibility: String) {
        val s = _ui.value
        val payload = s.payload ?: return
        // Blank names, an already saved route and paths under two points are rejected before any
        // state changes.
        if (s.routeSaved || name.isBlank() || !s.canSaveRoute) return
        // A null sport, or one not in ROUTE_SPORT_NAMES, falls back to RUNNING.
        val sport = s.sportType?.takeIf { it in ROUTE_SPORT_NAMES } ?: "RUNNING"
        // Атомарно до запуска корутины — повторный вызов не отправит второй запрос.
        _ui.update { ui ->
            if (ui.routeSaving || ui.routeSaved) return
            // update is inline, so the return above leaves saveAsRoute itself, and no coroutine
            // starts while a save is running or done.
            ui.copy(routeSaving = true)
        }

        viewModelScope.launch {
            // Only the first two values of each point are sent, so every point needs at least two
            // entries.
            val pathPairs = payload.path.map { listOf(it[0], it[1]) }
            val result = routes.create(
                CreateRouteRequest(
                    name = name.trim(),
                    sportType = sport,
                    difficulty = difficulty,
                    path = pathPairs,
                    visibility = visibility,
                )
            )
            // A failure leaves routeSaved false so the save can be retried; routeSaving is cleared
            // either way.
            if (result.isSuccess) {
                _ui.update { it.copy(routeSaved = true) }
                _events.emit(FinishEvent.RouteSaved)
            }
            _ui.update { it.copy(routeSaving = false) }
        }
    }

    /**
     * Буфер [SavePayloadHolder] — синглтон и переживает экран:
     * при уходе с экрана освобождаем payload, если он всё ещё принадлежит этому экрану
     * (или экран его так и не получил).
     */
    override fun onCleared() {
        val payload = _ui.value.payload
        // === compares identity, so an equal but separate payload stored later by another screen
        // is kept.
        if (payload == null || SavePayloadHolder.payload === payload) SavePayloadHolder.payload = null
        super.onCleared()
    }
}
