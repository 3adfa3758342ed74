/*
 * Immutable screen state for managing a paid activity, holding its pending and confirmed signups,
 * the collected amount, and loading, error and busy flags.
 */
package com.rensavan.feature.activity.paid.manage

import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.SignupItemDto

/**
 * Defaults give the state before any data: loading true, loaded and loadFailed false, empty lists,
 * and busyUid holds at most one uid.
 */
data class ManageUi(
    val loading: Boolean = true,
    val activity: ActivityItemDto? = null,
    val pending: List<SignupItemDto> = emptyList(),
    val confirmed: List<SignupItemDto> = emptyList(),
    /** 已归集金额（分） */
    val collectedFen: Int? = 0,
    val busyUid: String? = null,
    val error: String? = null,
    val loadFailed: Boolean = false,
    val loaded: Boolean = false,
)
