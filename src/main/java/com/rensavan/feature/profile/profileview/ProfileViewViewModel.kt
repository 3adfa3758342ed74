/*
 * Loads another user's public profile page and exposes it to the UI as flows, along with block and
 * report actions on that user. load() starts the coach lookup first. It then checks the guest auth
 * state to pick the guest or the signed-in path, and fetches profile and records concurrently.
 * Each result goes to its own StateFlow, so a failed records or coach fetch leaves the profile
 * state untouched. block and report call the repository and, only on success, emit a toast and
 * invoke the caller's callback.
 */
package com.rensavan.feature.profile.profileview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.flag.FeatureFlagStateHolder
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.data.CoachRepository
import com.rensavan.feature.config.requireL2Initiate
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestLoadOutcome
import com.rensavan.feature.guest.data.guestLoad
import com.rensavan.feature.guest.data.guestRateLimitedMessage
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.data.model.PublicProfile
import com.rensavan.feature.profile.data.toDomain
import com.rensavan.feature.profile.records.data.SportRecordRepository
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.profile.records.data.toDomain
import com.rensavan.feature.profile.ui.UiState

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// 他人主页：资料、公开运动记录、教练信息；屏蔽/举报。
class ProfileViewViewModel(
    private val repo: ProfileRepository,
    private val sportRecordRepo: SportRecordRepository,
    private val coachRepo: CoachRepository,
    authRepository: AuthRepository,
    private val flagHolder: FeatureFlagStateHolder,
    savedStateHandle: SavedStateHandle,
    // 游客态下的读取入口，可不传。
    private val guestRemote: GuestRemote? = null,
    // 为 null 或不是游客态时走已登录路径。
    private val guestAuthStateHolder: AuthStateHolder? = null,
    // 游客功能被关闭时用于上报，可不传。
    private val guestFeatureGate: GuestFeatureGate? = null,
) : ViewModel() {
    /**
     * Read from the navigation arguments; checkNotNull throws at construction if it is absent, so
     * every repository call below gets a non-null id.
     */
    val userId: String = checkNotNull(savedStateHandle["userId"])
    // 从广场入口打开时 scope=square，记录按广场范围拉取。
    private val squareScope: Boolean = savedStateHandle.get<String>("scope") == "square"
    // 自己的性别/认证等级。
    val selfGender = authRepository.gender
    val selfVerifyLevel = authRepository.verifyLevel

    /**
     * Starts Idle; load() sets Loading, then Success or Error, and the guest-disabled case sets it
     * back to Idle.
     */
    private val _ui = MutableStateFlow<UiState<PublicProfile>>(UiState.Idle)
    val ui: StateFlow<UiState<PublicProfile>> = _ui.asStateFlow()

    // 他的公开运动记录；与资料分开处理，一方失败不影响另一方。
    private val _records = MutableStateFlow<List<SportRecord>>(emptyList())
    val records: StateFlow<List<SportRecord>> = _records.asStateFlow()

    // 整个加载结束前为 true。
    private val _recordsLoading = MutableStateFlow(true)
    val recordsLoading: StateFlow<Boolean> = _recordsLoading.asStateFlow()

    // 对方的教练信息；获取失败时保持不变。
    private val _coach = MutableStateFlow<CoachDto?>(null)
    val coach: StateFlow<CoachDto?> = _coach.asStateFlow()

    // 一次性提示文案。
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    // 当前是否为游客态。
    private fun isGuest(): Boolean =
        guestAuthStateHolder?.state?.value is AuthState.Guest

    /**
     * A getter, so the flag is read through flagHolder on every access rather than once at
     * construction.
     */
    val requireL2Initiate: Boolean get() = flagHolder.requireL2Initiate()

    /**
     * Calls are not deduplicated: each one launches a new job that writes to the same flows.
     */
    fun load(): Job = viewModelScope.launch {
        _ui.value = UiState.Loading
        // 资料、记录、教练信息并发加载。
        coroutineScope {
            // Started before the branch so the coach fetch runs alongside the profile and records
            // on both paths; its Result is awaited last.
            val coachD = async { coachRepo.getCoachByUserId(userId) }
            // The path is chosen once per load() from the auth state's value at this moment.
            if (isGuest()) {
                // 游客态：经 GuestRemote 读取，guestLoad 把结果转成 GuestLoadOutcome。
                val api = requireNotNull(guestRemote) { "isGuest=true 但 guestRemote 未注入" }
                val prof = async {
                    guestLoad { api.userProfile(userId) }
                }
                val recs = async {
                    guestLoad { api.userRecords(userId, scope = if (squareScope) "square" else null) }
                }
                // Both outcomes are awaited before any state is written. The records outcome is
                // applied only when it is Success; any other outcome keeps the previous list.
                val pr = prof.await()
                val rr = recs.await()
                when (pr) {
                    is GuestLoadOutcome.Success ->
                        _ui.value = UiState.Success(
                            pr.data.toDomain()
                        )
                    // 游客功能被关闭：回到 Idle 并上报。
                    GuestLoadOutcome.GuestDisabled -> {
                        _ui.value = UiState.Idle
                        guestFeatureGate?.reportDisabled()
                    }
                    // Shows a fixed message with no code, whereas RateLimited passes
                    // "RATE_LIMITED" as the code.
                    GuestLoadOutcome.FeatureOff ->
                        _ui.value = UiState.Error("该功能暂未开放，请稍后再试")
                    // 限流：提示稍后再试。
                    is GuestLoadOutcome.RateLimited ->
                        _ui.value = UiState.Error(
                            guestRateLimitedMessage(pr.retryAfterSeconds),
                            "RATE_LIMITED"
                        )
                    is GuestLoadOutcome.Failure ->
                        _ui.value = UiState.Error(pr.message ?: "加载失败")
                }
                (rr as? GuestLoadOutcome.Success)
                    ?.let { _records.value = it.data.records.map { r -> r.toDomain() } }
                // A failed Result is ignored, so _coach keeps its previous value, which is null on
                // the first load.
                coachD.await().onSuccess { _coach.value = it }
            } else {
                // 已登录路径。
                val prof = async { repo.viewProfile(userId) }
                val recs = async { sportRecordRepo.publicList(userId, squareOnly = squareScope) }
                val profR = prof.await()
                profR.onSuccess { _ui.value = UiState.Success(it) }
                // The message falls back to fixed text when the exception has none; the code stays
                // null unless the failure is an SbErrorException.
                profR.onFailure {
                    // SbErrorException 时带上服务端错误码。
                    val code = (it as? SbErrorException)?.error?.code
                    _ui.value = UiState.Error(it.message ?: "加载失败", code)
                }
                recs.await().onSuccess { _records.value = it.records }
                coachD.await().onSuccess { _coach.value = it }
            }
        }
        // Reached only after coroutineScope returns, which is when all three async children have
        // finished.
        _recordsLoading.value = false
    }

    // 屏蔽成功后提示并回调。
    fun block(onDone: () -> Unit): Job = viewModelScope.launch {
        // On failure nothing happens: no toast and onDone is not called. tryEmit never suspends,
        // and the text is not kept if nothing is collecting.
        repo.block(userId).onSuccess { _toast.tryEmit("已屏蔽"); onDone() }
    }

    // 举报成功后提示并回调。
    fun report(category: String, detail: String?, onDone: () -> Unit): Job = viewModelScope.launch {
        // Same pattern as block: detail may be null, and only success emits the toast and calls
        // onDone.
        repo.report(userId, category, detail)
            .onSuccess { _toast.tryEmit("举报已提交，我们将在 24h 内处理"); onDone() }
    }
}
