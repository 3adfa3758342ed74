/*
 * Shows the refund rules sheet: a header, a refund bar and tick labels built from the given
 * RefundPolicy, and a fixed note on cancellation and refund timing. RefundBarModel.ticks builds
 * the tick labels from the policy and from the label that endTickLabel returns for the context's
 * sport. The caller owns showRules, and the header's close action clears it.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.detail.endTickLabel
import com.rensavan.feature.activity.paid.RefundBarModel
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRefundBar
import com.rensavan.feature.activity.race.RaceRefundTicks
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText

@Composable
fun ColumnScope.RefundRulesSection(
    policy: RefundPolicy,
    context: SignupContext,
    showRules: MutableState<Boolean>,
) {
    RaceSheetHeader(title = "退款规则", onClose = { showRules.value = false })
    // The bar and the ticks get the same policy object.
    RaceRefundBar(policy = policy)
    // The labels are recomputed on each composition from the policy and the sport. Nothing here
    // caches them.
    RaceRefundTicks(
        labels = RefundBarModel.ticks(policy, endTickLabel(context.sport), true),
    )
    // The note is fixed text that does not depend on the policy, and it sits 12dp below the ticks.
    RaceLabel(
        text = "发起人取消活动：全额退给所有人 · 活动开始后：不能退\n退款原路回到支付宝，一般 1–3 个工作日到账",
        modifier = Modifier.padding(top = 12.dp),
        style = RaceText.sans(12f, lh = 1.8f),
        color = RaceColors.mute,
    )
}
