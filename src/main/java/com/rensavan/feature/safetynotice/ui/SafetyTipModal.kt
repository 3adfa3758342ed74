/*
 * Shows a modal safety tip whose title and body are picked by matching the scene string, with the
 * same fallback in both the body and titleFor, so any unrecognised scene gets the generic text.
 * Only the FIRST_MEETUP branch shows bullet points through TipPoint and passes state and onGoKyc
 * on to MeetupInsuranceBlock; the other scenes ignore both parameters. Every way out reports
 * through onDismiss, so the caller decides when to stop showing the dialog.
 */
package com.rensavan.feature.safetynotice.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbCard
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.insurance.grant.MeetupInsuranceBlock
import com.rensavan.feature.insurance.grant.MeetupInsuranceState

/**
 * 安全提示弹窗 · 按场景（FIRST_MEETUP / FIRST_NIGHT / 其他）显示三档文案。
 * 点「我知道了」回调 true，点「跳过」或关闭弹窗回调 false。
 */
@Composable
fun SafetyTipModal(
    scene: String,
    onDismiss: (checked: Boolean) -> Unit,
    state: MeetupInsuranceState = MeetupInsuranceState.Hidden,
    onGoKyc: () -> Unit = {},
) {
    // A back press or a tap outside reports false, the same as the skip button, so the caller
    // cannot tell these two exits apart.
    Dialog(onDismissRequest = { onDismiss(false) }) {
        SbCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = titleFor(scene),
                    color = SbColors.Neutral.ink,
                    style = SbTypeGenerated.headlineMd,
                )

                Spacer(Modifier.height(SbSpacingGenerated.md))

                // Matching is exact and case-sensitive, so "first_meetup" falls to the else text;
                // keep these keys in step with titleFor or the title and body will disagree.
                when (scene) {
                    "FIRST_MEETUP" -> {
                        TipPoint("设置紧急联系人（建议）")
                        TipPoint("选白天公共场所约见")
                        TipPoint("开启位置共享给紧急联系人")
                        Spacer(Modifier.height(SbSpacingGenerated.md))
                        Text(
                            text = "完成后搭子可见你已做安全准备，更愿信任你",
                            color = SbColors.Brand.secondary,
                            style = SbTypeGenerated.bodyMd,
                        )
                        // When the caller passes neither argument, state is
                        // MeetupInsuranceState.Hidden and onGoKyc does nothing.
                        MeetupInsuranceBlock(state = state, onGoKyc = onGoKyc)
                    }
                    "FIRST_NIGHT" -> Text(
                        text = "夜间出行请注意安全：尽量结伴而行，选择明亮、人多的运动场所，并提前把行程告诉亲友。",
                        color = SbColors.Neutral.ink2,
                        style = SbTypeGenerated.bodyMd,
                    )
                    else -> Text(
                        text = "初到新城市，建议优先选择正规公共运动场所，约见前告知亲友你的行程安排。",
                        color = SbColors.Neutral.ink2,
                        style = SbTypeGenerated.bodyMd,
                    )
                }

                Spacer(Modifier.height(SbSpacingGenerated.lg))

                SbButton(
                    text = "我知道了",
                    onClick = { onDismiss(true) },
                    modifier = Modifier.fillMaxWidth(),
                )

                Spacer(Modifier.height(SbSpacingGenerated.xs))

                // This gives the same false result as dismissing the dialog, unlike the primary
                // button above, which gives true.
                TextButton(onClick = { onDismiss(false) }) {
                    Text(
                        text = "跳过",
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.bodyMd,
                    )
                }
            }
        }
    }
}

/**
 * The text fills the full width, so each bullet starts at the leading edge instead of being
 * centred by the parent column; the xs vertical padding spaces the bullets apart.
 */
@Composable
private fun TipPoint(text: String) {
    Text(
        text = "· $text",
        color = SbColors.Neutral.ink,
        style = SbTypeGenerated.bodyMd,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = SbSpacingGenerated.xs),
    )
}

/**
 * This uses the same keys as the when in SafetyTipModal; for example, scene "FIRST_DAY" matches
 * neither key and gets the new-city title.
 */
private fun titleFor(scene: String): String = when (scene) {
    "FIRST_MEETUP" -> "首次约见安全提示"
    "FIRST_NIGHT" -> "夜间出行安全提示"
    else -> "新城市安全提示"
}
