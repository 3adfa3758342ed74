/*
 * Holds the first-time profile form and submits it. Form data, submission state, city-locate state
 * and invite-code state each live in a separate StateFlow, and one-off toasts and navigation go
 * out through events. Input handlers update the form copy-on-write. submit validates and calls the
 * repository; on success it tries to claim an invite and clears the pending link before reporting
 * success. Two coroutines started at construction resolve a pending link code and copy a located
 * city into the form when a fill was requested, with the fillOnLocate flag linking locateAndFill
 * to that collector.
 */
package com.rensavan.feature.auth.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.UniversityChoice
import com.rensavan.feature.auth.data.model.customNameOrNull
import com.rensavan.feature.auth.data.model.universityIdOrNull
import com.rensavan.feature.auth.ui.AuthEvent
import com.rensavan.feature.auth.ui.UiState
import com.rensavan.feature.common.city.CityLocateState
import com.rensavan.feature.common.city.CityLocateUi
import com.rensavan.feature.common.city.CityLocator
import com.rensavan.feature.share.referral.NoopReferralController
import com.rensavan.feature.share.referral.ReferralController
import com.rensavan.feature.share.referral.normalizeInviteInput
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** 执行 block，除取消外的异常一律吞掉。 */
private suspend fun silently(block: () -> Unit) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        // 失败静默忽略
    }
}

/**
 * 首次填写资料。状态：
 * - [data]：表单数据
 * - [ui]：提交状态
 * - [locate]：定位状态
 * - [referral]：邀请码匹配状态
 *
 * 业务规则：昵称 2-16、性别必选、城市必选、是学生时学校必选。
 */
class ProfileSetupViewModel(
    private val repository: AuthRepository,
    cityLocator: CityLocator,
    /** 邀请码编排，默认为 Noop。 */
    private val referralController: ReferralController = NoopReferralController,
) : ViewModel() {

    private val _data = MutableStateFlow(ProfileSetupData())
    val data: StateFlow<ProfileSetupData> = _data.asStateFlow()

    private val _ui = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val ui: StateFlow<UiState<Unit>> = _ui.asStateFlow()

    /**
     * There is no replay, so an event emitted with no collector is dropped, and tryEmit fails once
     * four undelivered events are buffered.
     */
    private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    /** 定位状态；配合 [fillOnLocate] 自动填写城市。 */
    private val cityLocate = CityLocateState(viewModelScope, cityLocator)
    val locate: StateFlow<CityLocateUi> = cityLocate.state

    // --- 邀请码 ---
    private val _referral = MutableStateFlow(ReferralUi())
    val referral: StateFlow<ReferralUi> = _referral.asStateFlow()

    init {
        // 渠道已带码时：解析邀请人，仅在未手填邀请码时写入。
        viewModelScope.launch {
            try {
                referralController.pendingLinkCode()?.let { code ->
                    val inviter = referralController.inviterOf(code, null)
                    // Checked after the lookup returns, so a code the user typed during the lookup
                    // is not replaced by the link result.
                    if (_referral.value.inviteCode.isEmpty()) {
                        _referral.value = ReferralUi(linkCode = code, inviter = inviter, auto = true)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // 解析失败时忽略。
            }
        }
        // "用我的位置填写"：定位结束后把成功定位的城市写入表单。
        viewModelScope.launch {
            // Acts only on the first emission with locating false after a fill was requested, then
            // clears the flag so later locates only display. A failed locate leaves the city
            // unchanged.
            cityLocate.state.collect { ui ->
                if (fillOnLocate && !ui.locating) {
                    fillOnLocate = false
                    val located = ui.located?.takeIf { !ui.failed }
                    if (located != null) {
                        _data.update { it.copy(city = located.name) }
                    }
                }
            }
        }
    }

    /** 清空邀请码状态。 */
    fun clearReferral() {
        _referral.value = ReferralUi()
    }

    /** 邀请码输入：规整后满 6 位即匹配邀请人。 */
    fun onInviteCodeChange(v: String) {
        val code = normalizeInviteInput(v)
        // Every edit drops any earlier inviter; checking is true only at exactly 6 characters.
        _referral.value = ReferralUi(inviteCode = code, checking = code.length == 6)
        if (code.length != 6) return
        viewModelScope.launch {
            val inviter = referralController.inviterOf(null, code)
            // 仅当输入未被改动时落结果（避免异步返回覆盖用户后续输入）。
            if (_referral.value.inviteCode == code) {
                _referral.value = ReferralUi(inviteCode = code, inviter = inviter, notFound = inviter == null)
            }
        }
    }

    fun onNicknameChange(v: String) {
        // Input beyond 16 characters is cut here, so typing alone never breaks the upper nickname
        // bound.
        _data.update { it.copy(nickname = v.take(16)) }
    }

    fun onGenderSelect(g: Gender) {
        _data.update { it.copy(gender = g) }
    }

    fun onCitySelect(name: String) {
        // A manual pick cancels a pending fill so a later locate result cannot overwrite it.
        fillOnLocate = false
        _data.update { it.copy(city = name) }
    }

    /** 点"自动定位"：仅定位展示，不自动填写。 */
    fun locateCity() = cityLocate.locate()

    /**
     * 点"用我的位置填写"：定位后**自动写入城市表单**（可由用户改选覆盖）。
     * 用 [fillOnLocate] 区分，普通"自动定位"不填写。
     */
    fun locateAndFill() {
        fillOnLocate = true
        cityLocate.locate()
    }

    fun onLocatePermissionDenied() {
        fillOnLocate = false
        cityLocate.onPermissionDenied()
    }

    /** 本次定位结束后是否把结果写入城市。 */
    private var fillOnLocate: Boolean = false

    fun onStudentToggle(isStudent: Boolean) {
        _data.update {
            // Turning student off also drops the chosen university, so turning it back on requires
            // picking again.
            if (isStudent) it.copy(isStudent = true)
            else it.copy(isStudent = false, university = null)
        }
    }

    fun onUniversityPick(choice: UniversityChoice) {
        _data.update { it.copy(university = choice) }
    }

    /** 实时表单校验。 */
    fun isFormValid(): Boolean {
        val d = _data.value
        // Same rules as setupMissing. Nickname length counts UTF-16 units, as String.length does.
        val nicknameOk = d.nickname.length in 2..16
        val genderOk = d.gender != null
        val cityOk = d.city != null
        val uniOk = !d.isStudent || d.university != null
        return nicknameOk && genderOk && cityOk && uniOk
    }

    fun submit() {
        val d = _data.value
        // Checked before launching, so invalid input only shows a toast and never enters Loading.
        // The school check comes second so its message is specific.
        if (d.nickname.length !in 2..16 || d.gender == null || d.city == null) {
            _events.tryEmit(AuthEvent.ShowToast("请完整填写昵称、性别、城市"))
            return
        }
        if (d.isStudent && d.university == null) {
            _events.tryEmit(AuthEvent.ShowToast("请先选择学校"))
            return
        }
        viewModelScope.launch {
            _ui.value = UiState.Loading
            // For example, a form with isStudent false sends null for both the university id and
            // the custom name.
            val uni = if (d.isStudent) d.university else null
            val result = repository.completeProfile(
                nickname = d.nickname,
                gender = d.gender.name,
                city = d.city,
                isStudent = d.isStudent,
                universityId = uni.universityIdOrNull(),
                universityNameCustom = uni.customNameOrNull(),
            )
            if (result.isSuccess) {
                val ref = _referral.value
                // 填满码以手填为准：优先用手填邀请码，其次才用渠道码。
                try {
                    // Caps the claim at three seconds. On timeout it yields null without throwing,
                    // and the submission still succeeds.
                    withTimeoutOrNull(3_000) {
                        when {
                            // A manual code counts only if its lookup found an inviter. Otherwise
                            // an auto-detected link code is claimed, and with neither nothing is
                            // claimed.
                            ref.inviteCode.length == 6 && ref.inviter != null ->
                                referralController.claim(null, ref.inviteCode)
                            ref.auto && ref.linkCode != null -> referralController.claim(ref.linkCode, null)
                            else -> Unit
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // 归属失败不影响提交结果。
                }
                // 成功后清票；失败时票尚在，不清。
                try {
                    // Runs whether the claim succeeded, failed or timed out, but only after the
                    // profile was saved.
                    referralController.clearPending()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // 清票失败时忽略。
                }
                _ui.value = UiState.Success(Unit)
                _events.tryEmit(AuthEvent.NavToMain)
            } else {
                // Returns to Idle so the form can be resubmitted. The toast uses the server error
                // message when the failure is an SbErrorException carrying one.
                _ui.value = UiState.Idle
                val msg = (result.exceptionOrNull() as? SbErrorException)?.error?.message ?: "提交失败，请重试"
                _events.tryEmit(AuthEvent.ShowToast(msg))
            }
        }
    }
}
