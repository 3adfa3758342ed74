/*
 * Holds the state behind the "我" tab: the user's own profile as a UiState, an avatar-upload flag,
 * a pending-count badge and one-shot toast messages. The shown profile is set by load, by
 * onAvatarResult after an upload, and by the bridge collected in init, and each of these writes
 * Success directly. refreshPendingReceived sums pending received applications and pending incoming
 * invites into the badge. Callers toggle setUploading around an upload themselves.
 */
package com.rensavan.feature.profile.myprofile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.feature.application.data.ApplicationRepository
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.InviteStatus
import com.rensavan.feature.profile.avatar.edit.AvatarEditBridge
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.data.model.SelfProfile
import com.rensavan.feature.profile.ui.UiState

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MyProfileViewModel(
    private val repo: ProfileRepository,
    private val applicationRepository: ApplicationRepository,
    private val matchRepository: MatchRepository,
    authRepository: AuthRepository,
) : ViewModel() {

    /** 性别，取自登录态。 */
    val gender: StateFlow<Gender?> = authRepository.gender

    private val _ui = MutableStateFlow<UiState<SelfProfile>>(UiState.Idle)
    val ui: StateFlow<UiState<SelfProfile>> = _ui.asStateFlow()

    /** 头像是否正在上传。 */
    private val _uploading = MutableStateFlow(false)
    val uploading: StateFlow<Boolean> = _uploading.asStateFlow()

    /** 徽章：收到的待处理报名数 + 待处理邀请数。 */
    private val _pendingReceived = MutableStateFlow(0)
    val pendingReceived: StateFlow<Int> = _pendingReceived.asStateFlow()

    /** 单次提示文案。 */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * A toast emitted while nothing collects is dropped. With one buffer slot, a second toast sent
     * before the first is consumed is also lost, because tryEmit does not suspend.
     */
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    init {
        // 头像变更后这里立即刷新展示，并提示"头像已更新"。
        viewModelScope.launch {
            // This collection runs for the whole viewModelScope and replaces the state with
            // Success even while load is showing Loading or Error.
            AvatarEditBridge.changed.collect { profile ->
                _ui.value = UiState.Success(profile)
                _toast.tryEmit("头像已更新")
            }
        }
    }

    fun load() = viewModelScope.launch {
        // 已有数据时不重置为 Loading；仍在请求新数据，到手后直接覆盖展示。仅首次进入才显示加载态。
        val hadData = _ui.value is UiState.Success
        if (!hadData) _ui.value = UiState.Loading
        repo.me()
            .onSuccess { _ui.value = UiState.Success(it) }
            .onFailure { e ->
                // 刷新失败但本地仍有旧数据时保留旧数据，不打断用户
                if (!hadData) {
                    _ui.value = UiState.Error(e.message ?: "加载失败")
                }
            }
    }

    fun refreshPendingReceived() = viewModelScope.launch {
        // A failure in either call counts as zero, so 3 pending applications plus a failed invite
        // request shows 3. Only the first page of invites is counted.
        val apps = applicationRepository.list("received", "PENDING")
            .getOrNull()?.applications?.size ?: 0
        val invites = matchRepository.listInvites(outgoing = false, page = 1).getOrNull()
            ?.count { it.status == InviteStatus.PENDING } ?: 0
        _pendingReceived.value = apps + invites
    }

    fun setUploading(v: Boolean) { _uploading.value = v }

    /** 单次提示。 */
    fun showToast(msg: String) { _toast.tryEmit(msg) }

    /** 头像上传结果：成功则提交到服务器并刷新展示，失败则提示。 */
    fun onAvatarResult(result: Result<String>) = viewModelScope.launch {
        // The two failure branches differ: the outer one is the upload failing, and the inner one
        // is the server rejecting the new avatar URL.
        result
            .onSuccess { url ->
                // 成功后用服务器返回的最新本人资料展示；失败用 toast 提示。
                repo.updateAvatar(url)
                    .onSuccess { p -> _ui.value = UiState.Success(p) }
                    .onFailure { e -> _toast.tryEmit(e.message ?: "头像更新失败") }
            }
            .onFailure { e -> _toast.tryEmit(e.message ?: "头像上传失败，请稍后重试") }
    }
}
