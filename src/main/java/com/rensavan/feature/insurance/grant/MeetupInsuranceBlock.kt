/*
 * Renders the in-chat insurance notice from a single MeetupInsuranceState value, picking which
 * text lines and optional text button to show. The caller passes the state and one callback. The
 * NeedKyc and NeedFaceVerify buttons both call the same onGoKyc, so the caller must route to the
 * right verification step based on the state it passed in. Hidden draws nothing at all. Every
 * other state draws a full-width column with top padding and centred children, and each text line
 * is also centre-aligned.
 */
package com.rensavan.feature.insurance.grant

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
import androidx.compose.ui.text.style.TextAlign

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 聊天内自动赠险区块。
 *
 * 渲染规则：
 * - [MeetupInsuranceState.Granted]：`✓ 已为本次匹配赠送基础意外险` + 标注行
 *   `平台仅信息推荐方，保险关系由你与持牌保险公司建立` + `可在 安全中心 > 我的赠险 查看`。
 * - [MeetupInsuranceState.Pending]：中性灰 `赠险处理中，稍后生效`。
 * - [MeetupInsuranceState.NeedKyc]：文案 `完成实名认证后可领取首单赠险` + 文本按钮。
 * - [MeetupInsuranceState.NeedFaceVerify]：文案 `该功能需完成人脸核验` + 文本按钮。
 * - [MeetupInsuranceState.Hidden]：不渲染任何内容。
 */
@Composable
public fun MeetupInsuranceBlock(
    state: MeetupInsuranceState,
    onGoKyc: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This return happens before the Column is built, so Hidden leaves no padded empty gap in the
    // chat. Without it, Hidden would still add md of top padding.
    if (state == MeetupInsuranceState.Hidden) return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = SbSpacingGenerated.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The when covers every enum constant with no else branch. Adding a new
        // MeetupInsuranceState value therefore fails to compile until a branch is added here.
        when (state) {
            MeetupInsuranceState.Granted -> {
                Text(
                    text = "✓ 已为本次匹配赠送基础意外险",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Brand.secondary,
                    textAlign = TextAlign.Center,
                )
                // Only the Granted branch stacks several lines. The xs spacers keep the
                // confirmation, the disclaimer and the location hint visually separate.
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                Text(
                    text = "平台仅信息推荐方，保险关系由你与持牌保险公司建立",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink3,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                Text(
                    text = "可在 安全中心 > 我的赠险 查看",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink3,
                    textAlign = TextAlign.Center,
                )
            }
            // Pending shows only the muted label style with no action, because there is nothing
            // for the user to do yet.
            MeetupInsuranceState.Pending -> {
                Text(
                    text = "赠险处理中，稍后生效",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink3,
                    textAlign = TextAlign.Center,
                )
            }
            MeetupInsuranceState.NeedKyc -> {
                Text(
                    text = "完成实名认证后可领取首单赠险",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                    textAlign = TextAlign.Center,
                )
                // The same onGoKyc callback serves both this button and the face-verify button
                // below. Only the label tells them apart.
                TextButton(onClick = onGoKyc) {
                    Text("去完成 L2 实名")
                }
            }
            MeetupInsuranceState.NeedFaceVerify -> {
                Text(
                    text = "该功能需完成人脸核验",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                    textAlign = TextAlign.Center,
                )
                TextButton(onClick = onGoKyc) {
                    Text("去完成人脸核验")
                }
            }
            // This branch is unreachable because of the early return above. It exists only so the
            // when stays exhaustive.
            MeetupInsuranceState.Hidden -> Unit
        }
    }
}
