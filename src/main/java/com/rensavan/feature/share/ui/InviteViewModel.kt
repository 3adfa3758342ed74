/*
 * Keeps the invite screen's state in one StateFlow, filled from the share repository and
 * optionally from the profile repository. load resets the state, then fetches the owner's profile
 * in a child coroutine beside the invite fetch, and each writes only its own fields through
 * update. poster sets posterBusy around a single poster-link request.
 */
package com.rensavan.feature.share.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.share.data.CreateShareResult
import com.rensavan.feature.share.data.ShareRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class InviteViewModel(
    private val repo: ShareRepository,
    private val profileRepo: ProfileRepository? = null,
) : ViewModel() {

    private val _ui = MutableStateFlow(InviteUi())
    val ui: StateFlow<InviteUi> = _ui.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        // Replacing the whole state drops any earlier invite, error flag and owner name before
        // refetching.
        _ui.value = InviteUi(loading = true)
        // 昵称 / 头像顺手拉一下（仅命名，不影响邀请码主流程）
        profileRepo?.let { pr ->
            launch {
                pr.me().onSuccess { p -> _ui.update { s -> s.copy(ownerName = p.nickname, ownerAvatar = p.avatarUrl) } }
            }
        }
        repo.myInvite()
            .onSuccess { inv -> _ui.update { it.copy(loading = false, invite = inv, error = false) } }
            .onFailure { _ui.update { it.copy(loading = false, invite = null, error = true) } }
    }

    /** 生成邀请海报链接；已在生成中或请求失败时返回 null。 */
    suspend fun poster(): CreateShareResult? {
        // While a request is running, further calls return null without requesting.
        if (_ui.value.posterBusy) return null
        _ui.update { it.copy(posterBusy = true) }
        return try {
            repo.createLink("APP", "", "POSTER").getOrNull()
        } finally {
            // Runs even if the request throws or is cancelled, so the busy flag is cleared.
            _ui.update { it.copy(posterBusy = false) }
        }
    }

}

/**
 * 按码归属人命名标题——「{昵称} 的邀请二维码」；
 * 昵称为空、空白或缺失时回落「我的邀请二维码」。
 */
fun inviteOwnerTitle(name: String?): String =
    name?.trim()?.takeIf { it.isNotEmpty() }?.let { "$it 的邀请二维码" } ?: "我的邀请二维码"
