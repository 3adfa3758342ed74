/*
 * Immutable apply-confirm screen snapshot: suggested texts, chosen preset id, custom note,
 * submitting flag and invite plan, replaced whole via copy.
 */
package com.rensavan.feature.application.apply

import com.rensavan.feature.application.api.dto.SuggestedTextDto
import com.rensavan.feature.match.invite.plan.InvitePlanState

data class ApplyConfirmUiState(
    val texts: List<SuggestedTextDto> = emptyList(),
    val selectedTextId: String? = null,
    val note: String = "",
    val submitting: Boolean = false,
    val plan: InvitePlanState = InvitePlanState(),
)
