/*
 * Draws a profile card whose every row comes straight from its arguments, with no remembered state
 * of its own. A header row puts a verified or unverified label at the start and a joined age/city
 * line at the end. When a percentage is passed, a completeness section pairs a label with a
 * progress bar. A sports section lays out up to four chips. The completeness value is clamped to
 * 0..100 separately for the text and for the bar, so both agree for any input. The improve text is
 * clickable only when editable is true and a callback is given.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 自我证明卡：实名认证徽标、注册天数 / 所在地、资料完善度与常玩运动。
 *
 * 受控组件：所有状态由调用方传入，空值对应的行不渲染；
 * editable 且提供 onImprove 时显示「完善资料 ›」入口。
 */
@Composable
fun SbSelfProofCard(
    verified: Boolean,
    sportSummary: List<String>,
    modifier: Modifier = Modifier,
    /** 注册天数（null = 不显示该项）。 */
    accountAgeDays: Int? = null,
    /** 资料完善度 0-100（null = 本行不渲染）。 */
    completeness: Int? = null,
    /** 所在地（null = 不显示该项）。 */
    city: String? = null,
    /** 是否显示「完善资料 ›」入口，默认 false 只读。 */
    editable: Boolean = false,
    onImprove: (() -> Unit)? = null,
) {
    // The caller's modifier is extended with fillMaxWidth, so the card always spans the available
    // width, even when the caller passes the default modifier.
    SbCard(modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // SpaceBetween pushes the verification label to the start and the info line to the
            // end. When the info line is skipped, the label sits alone at the start.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Verified users get a pill with a tinted secondary background holding a check
                // mark and the label. Unverified users get plain grey text with no background.
                if (verified) {
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(percent = 50))
                            .background(SbColors.Brand.secondary.copy(alpha = 0.14f))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("✓", color = SbColors.Brand.secondary, style = SbTypeGenerated.labelMd)
                        Text(
                            "实名已认证",
                            color = SbColors.Brand.secondary,
                            style = SbTypeGenerated.labelMd,
                            modifier = Modifier.padding(start = 4.dp),
                        )
                    }
                } else Text("未实名", color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)

                // Pieces are added only for non-null values and joined with " · ". Age 30 plus a
                // city gives "注册 30 天 · " followed by the city. A city alone yields just the city,
                // with no separator.
                val infoLine = buildList {
                    accountAgeDays?.let { add("注册 $it 天") }
                    city?.let { add(it) }
                }.joinToString(" · ")
                // When both fields are null the joined string is empty, so no Text is emitted and
                // the header row holds only the verification label.
                if (infoLine.isNotEmpty()) Text(infoLine, color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)
            }

            // A null completeness hides the label, the improve link and the bar together. Zero is
            // still shown, as "已填 0%" with an unfilled bar.
            if (completeness != null) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = SbSpacingGenerated.md),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Text("资料完善度", color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)
                        // The displayed number is clamped, so 130 shows as 100% and -5 shows as
                        // 0%.
                        Text(
                            "已填 ${completeness.coerceIn(0, 100)}%",
                            color = SbColors.Brand.primary,
                            style = SbTypeGenerated.labelMd,
                            modifier = Modifier.padding(start = 4.dp),
                        )
                    }
                    // 仅在可编辑且提供回调时显示入口
                    if (editable && onImprove != null) {
                        Text(
                            "完善资料 ›",
                            color = SbColors.Brand.primarySoft,
                            style = SbTypeGenerated.labelMd,
                            modifier = Modifier.clickable { onImprove() },
                        )
                    }
                }
                // 完善度条：6dp 轨道 + 按完善度比例填充的部分
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 7.dp)
                        .height(6.dp)
                        .clip(RoundedCornerShape(percent = 50))
                        .background(SbColors.Functional.skeleton),
                ) {
                    // The inner box fills the clamped fraction of the track's width. A value of 45
                    // gives 0.45 of the track. A value of 150 caps at 1.0, so the fill never
                    // extends past the track. A value of 0 gives zero width, leaving only the
                    // skeleton-coloured track visible.
                    Box(
                        Modifier
                            .fillMaxWidth(completeness.coerceIn(0, 100) / 100f)
                            .height(6.dp)
                            .clip(RoundedCornerShape(percent = 50))
                            .background(SbColors.Brand.primarySoft),
                    )
                }
            }

            // An empty list drops both the "常玩运动" heading and the chip row.
            if (sportSummary.isNotEmpty()) {
                Text(
                    "常玩运动",
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelMd,
                    modifier = Modifier.padding(top = SbSpacingGenerated.md),
                )
                // FlowRow wraps chips onto new lines when they don't fit, using xs spacing both
                // between chips and between lines.
                androidx.compose.foundation.layout.FlowRow(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = SbSpacingGenerated.xs),
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                ) {
                    // Only the first four entries become chips. A list of six shows four, and the
                    // remaining two are dropped with no overflow marker.
                    sportSummary.take(4).forEach { s ->
                        Text(
                            s,
                            color = SbColors.Neutral.ink2,
                            style = SbTypeGenerated.labelMd,
                            modifier = Modifier
                                .clip(RoundedCornerShape(percent = 50))
                                .background(SbColors.Functional.skeleton)
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                        )
                    }
                }
            }
        }
    }
}
