package com.rensavan.feature.activity.compose

import com.rensavan.feature.activity.api.dto.PaidEligibilityDto
import com.rensavan.feature.activity.paid.RefundPolicy

/** 发布/编辑 UI 状态（`invalidRefundInputs` 为各退款金额字段的 isError 集合）。 */
data class ActivityComposeUiState(
    val isEdit: Boolean = false,
    val submitting: Boolean = false,
    val formError: String? = null,
    /** 创建成功的活动 id。 */
    val createdActivityId: String? = null,
    val error: String? = null,
    val eligibility: PaidEligibilityDto? = null,
    /** 收费设置是否锁定 */
    val locked: Boolean = false,
    val lockedFeeFen: Int? = null,
    val lockedPolicy: RefundPolicy? = null,
    val lockedCommission: Int? = null,
    val minCapacity: Int = 0,
    val paidCount: Int? = null,
    val uploading: Int = 0,
    val uploadBlockedTick: Int = 0,
    val invalidRefundInputs: Set<String> = emptySet(),
    val draftSavedTick: Int = 0,
    val draftSaved: Boolean = false,
    val draftRestored: Boolean = false,
    val draftTimeExpired: Boolean = false,
    val loaded: Boolean = false,
    val draftReady: Boolean = false,
    val draftSavedMessage: String = "已保存草稿",
)
