/*
 * Immutable UI state where only maleName is required; the others default to a placeholder note,
 * zero createdAt, processing false and a null summary.
 */
package com.rensavan.feature.application.inbox

import com.rensavan.feature.application.api.dto.ApplicantSummaryDto

data class ApplicationDetailUiState(
    /** 申请方昵称。 */
    val maleName: String,
    /** 申请留言原文。 */
    val noteText: String = "没有特别附言",
    val createdAt: Long = 0L,
    val processing: Boolean = false,
    /** 申请摘要。 */
    val summary: ApplicantSummaryDto? = null,
)
