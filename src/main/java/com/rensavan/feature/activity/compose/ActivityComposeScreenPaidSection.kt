/*
 * Renders the fee part of the activity form inside a column. A locked activity shows only its
 * stored fee and commission. Otherwise a paid/free toggle is shown, and a paid activity adds a
 * price input, a split row and, when eligible, the payout account. When not eligible, a prompt to
 * verify identity and bind a payout account appears above the same fields, which are dimmed and
 * disabled. Edits go back to the view model through setPaid and update.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.feature.activity.api.dto.PaidEligibilityDto
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.nav.navigateSafely

@Composable
internal fun ColumnScope.feeFields(
    vm: ActivityComposeViewModel,
    eligible: Boolean,
    elig: PaidEligibilityDto?,
    navController: NavController,
    uiState: ActivityComposeUiState,
    formState: ComposeForm,
) {
    if (uiState.locked) {
        // A locked activity with no stored fee shows 0. The early return hides the toggle, so a
        // locked fee cannot be edited here.
        RaceLockedFee(uiState.lockedFeeFen ?: 0, uiState.lockedCommission)
        return
    }
    RaceFeeToggle(paid = formState.paid, onChange = vm::setPaid)

    if (!formState.paid) {
        RaceLabel(
            "免费活动不需要设置退款规则。",
            Modifier.padding(top = 14.dp),
            RaceColors.mute,
            style = RaceText.sans(12.5f),
        )
        return
    }

    // 未满足收费条件时，提示实名认证和绑定收款账户
    if (!eligible) {
        // Each flag reads as false when the eligibility data is null.
        RacePaidGate(
            kycVerified = elig?.kycVerified == true,
            bound = elig?.payoutAccount != null,
            onVerify = { navController.navigate("kyc/verify") },
            onBindPayout = { navController.navigateSafely("activityPaid/payout/bind") },
        )
    }
    // When not eligible, the fields stay on screen at 32% opacity rather than being hidden.
    Column(
        Modifier.graphicsLayer { alpha = if (eligible) 1f else 0.32f },
    ) {
        RacePriceInput(
            value = formState.feeText,
            onChange = { t -> vm.update { it.copy(feeText = t) } },
            enabled = eligible,
        )
        // When eligibility data is absent, the commission rate is 0, and splitFen gets the same
        // rate.
        RaceSplitRow(
            formState.splitFen(elig?.commissionRatePct ?: 0),
            elig?.commissionRatePct ?: 0,
        )
        if (eligible) {
            // Callers must pass eligible as true only when elig and its payoutAccount are both
            // non-null, or these assertions throw.
            val payoutAccount = elig!!.payoutAccount!!
            RacePayeeRow(payoutAccount, onEdit = { navController.navigateSafely("activityPaid/payout/bind") })
            RaceLabel(
                "报名者付款后，钱先由支付宝托管，活动结束后结算到你的支付宝。",
                Modifier.padding(top = 8.dp),
                RaceColors.mute,
                style = RaceText.sans(11.5f),
            )
        }
    }
}
