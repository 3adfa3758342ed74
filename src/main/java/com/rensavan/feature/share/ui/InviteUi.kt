package com.rensavan.feature.share.ui

import com.rensavan.feature.share.data.MyInvite

/**
 * The defaults describe the state before load() finishes: loading, no invite, no error.
 */
data class InviteUi(
    val loading: Boolean = true,
    val invite: MyInvite? = null,
    val error: Boolean = false,
    /** 正在请求海报，避免重复请求。 */
    val posterBusy: Boolean = false,
    /** 邀请码归属人昵称 —— 由 [InviteViewModel] 经 `me()` 拿到，[inviteOwnerTitle] 据此命名标题。 */
    val ownerName: String? = null,
    val ownerAvatar: String? = null,
)
