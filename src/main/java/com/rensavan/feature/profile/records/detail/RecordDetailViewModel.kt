/*
 * Loads one sport record for a detail screen and publishes it as a UI state flow, with an optional
 * route replay in a second flow. Construction calls load(). load() clears both flows and starts
 * the replay fetch in its own cancellable job. In parallel it fetches the detail through either
 * the guest API or the signed-in API, depending on auth state. Each outcome becomes a loading,
 * record, notFound or error state, and parseTrack separately turns a JSON coordinate array into
 * map points.
 */
package com.rensavan.feature.profile.records.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.SbJson
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestLoadOutcome
import com.rensavan.feature.guest.data.guestLoad
import com.rensavan.feature.guest.data.guestRateLimitedMessage
import com.rensavan.feature.profile.records.api.SportRecordRemote
import com.rensavan.feature.profile.records.api.dto.RecordDetailDto
import com.rensavan.feature.profile.records.data.toDomain
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.api.ReplayRemote
import com.rensavan.feature.route.replay.toReplayData
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Only the first three dependencies are required. Without authStateHolder the viewer is never
 * treated as a guest, without guestRemote guests use the regular remote, and without replayRemote
 * no replay is fetched.
 */
class RecordDetailViewModel(
    private val remote: SportRecordRemote,
    private val recordId: String,
    private val tokenStore: TokenStore,
    private val guestRemote: GuestRemote? = null,
    private val authStateHolder: AuthStateHolder? = null,
    private val guestFeatureGate: GuestFeatureGate? = null,
    private val replayRemote: ReplayRemote? = null,
) : ViewModel() {
    private val _ui = MutableStateFlow(RecordDetailUiState())
    val ui: StateFlow<RecordDetailUiState> = _ui.asStateFlow()

    private val _replay = MutableStateFlow<ReplayData?>(null)
    val replay: StateFlow<ReplayData?> = _replay.asStateFlow()
    /**
     * Kept only so a later load() can cancel a replay fetch that is still pending.
     */
    private var replayJob: Job? = null
    /**
     * load() never resets this flag, so reloading does not re-arm inline auto-play.
     */
    private var inlineAutoPlayed = false

    init {
        load()
    }

    /**
     * Read afresh on each access, so the replay check and the detail branch each see the auth
     * state current at that moment.
     */
    private val isGuest: Boolean
        get() = authStateHolder?.state?.value is AuthState.Guest

    /** Returns true exactly once; used to auto-play the inline replay a single time. */
    fun takeInlineAutoPlay(): Boolean {
        if (inlineAutoPlayed) return false
        inlineAutoPlayed = true
        return true
    }

    fun load() {
        // Replaces the whole state, dropping any earlier record, error or notFound flag while the
        // new request runs.
        _ui.value = RecordDetailUiState(loading = true)
        // Cleared so a replay from the previous load is not shown during the reload.
        _replay.value = null
        replayJob?.cancel()
        // 地图回放按需加载：失败只让 replay 缺失，不影响基线详情
        val replayRemoteSnap = replayRemote
        // Guests skip the replay fetch entirely.
        if (replayRemoteSnap != null && !isGuest) {
            replayJob = viewModelScope.launch {
                val result = runCatching { replayRemoteSnap.replay(recordId) }
                    .recoverCatching { mapThrowable(it) }
                    .onFailure { throwable ->
                        (throwable as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
                    }
                // If load() ran again while the call was pending, this job was cancelled, and this
                // check keeps it from writing its stale result over the freshly cleared replay.
                ensureActive()
                // Any failure leaves the replay null and never touches the detail state.
                _replay.value = result.getOrNull()?.let { dto -> dto.toReplayData() }
            }
        }
        viewModelScope.launch {
            // A failed token read yields null, which is passed to jwtSubjectOrNull as is.
            val myId = jwtSubjectOrNull(runCatching { tokenStore.accessToken() }.getOrNull())
            // Guests take this path only when guestRemote was supplied; otherwise they fall
            // through to remote.detail below.
            if (isGuest && guestRemote != null) {
                // guest 独立链路：RECORD_NOT_FOUND -> notFound 空态（≠ 失败卡）；
                // GuestDisabled -> reportDisabled() 后失败卡；FeatureOff -> 失败卡；RateLimited -> 限流文案
                when (val guestOutcome = guestLoad { guestRemote.recordDetail(recordId) }) {
                    is GuestLoadOutcome.Success -> show(guestOutcome.data, me = null)
                    GuestLoadOutcome.GuestDisabled -> { guestFeatureGate?.reportDisabled(); fail() }
                    GuestLoadOutcome.FeatureOff -> fail()
                    is GuestLoadOutcome.RateLimited ->
                        _ui.value = RecordDetailUiState(
                            loading = false,
                            error = guestRateLimitedMessage(guestOutcome.retryAfterSeconds),
                        )
                    is GuestLoadOutcome.Failure ->
                        if (guestOutcome.code == "RECORD_NOT_FOUND")
                            _ui.value = RecordDetailUiState(loading = false, notFound = true)
                        else fail()
                }
                // Ends the coroutine so the signed-in request below is not also issued for guests.
                return@launch
            }
            // Failures go through mapThrowable first, so the diagnostics log and the notFound
            // check only see exceptions as that mapping leaves them. Then exactly one of onSuccess
            // or the second onFailure sets the state.
            runCatching { remote.detail(recordId) }
                .recoverCatching { mapThrowable(it) }
                .onFailure { throwable ->
                    (throwable as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
                }
                .onSuccess { show(it, myId) }
                .onFailure {
                    // 仅 RECORD_NOT_FOUND 才显示空态；其它失败显示失败卡
                    if ((it as? SbErrorException)?.error?.code == "RECORD_NOT_FOUND") {
                        _ui.value = RecordDetailUiState(loading = false, notFound = true)
                    } else {
                        fail()
                    }
                }
        }
    }

    /**
     * me is the viewer's subject id, null on the guest path, and is stored as myUid beside the
     * author taken from the DTO.
     */
    private fun show(d: RecordDetailDto, me: String?) {
        _ui.value = RecordDetailUiState(
            loading = false,
            record = d.record.toDomain(),
            author = d.author,
            myUid = me,
        )
    }

    private fun fail() {
        // One generic message covers deleted, hidden and network failures alike.
        _ui.value = RecordDetailUiState(loading = false, error = "内容已删除、不可见或网络异常")
    }
}

/**
 * 把二维坐标数组 JSON 解析为 LatLng 列表；空/非法/少于 2 点返回空。
 * 纯函数。
 */
fun parseTrack(json: String?): List<LatLng> = runCatching {
    // For example, "[[1.0,2.0],[3.0]]" drops the one-value entry and leaves a single point, so the
    // result is empty. Entries with more than two values keep the first two. A null json returns
    // empty through the inline lambda, and malformed JSON is caught by runCatching.
    SbJson.instance
        .decodeFromString(
            ListSerializer(
                ListSerializer(
                    Double.serializer(),
                ),
            ),
            json ?: return emptyList(),
        )
        .mapNotNull { if (it.size >= 2) LatLng(it[0], it[1]) else null }
        .takeIf { it.size >= 2 }
        .orEmpty()
}.getOrDefault(emptyList())
