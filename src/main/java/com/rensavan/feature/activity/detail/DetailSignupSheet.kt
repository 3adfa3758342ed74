/*
 * Shows an activity's signups in a bottom sheet, one row per SignupItemDto, with optional review
 * and export controls. The caller owns every piece of state: the list, the review and export
 * flags, and the exporting flag. The sheet only reports actions through callbacks, keyed by each
 * signup's uid. A row has a tappable user area that opens the profile and a status chip.
 * Approve/reject buttons appear only on pending rows, and only when showReview is set.
 */
package com.rensavan.feature.activity.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.api.dto.SignupItemDto
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceChipStyle
import com.rensavan.feature.activity.race.RaceChip
import com.rensavan.feature.activity.race.RaceAvatar
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.ui.signupStatusLabel

/** 报名人列表 + 报名审核。
 *  [showExport] 时标题栏显示「导出名单」入口，点击调用 [onExport]；[exporting] 时改为「导出中…」。 */
@Composable
fun DetailSignupSheet(
    signups: List<SignupItemDto>,
    showReview: Boolean,
    onApprove: (String) -> Unit,
    onReject: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onDismiss: () -> Unit,
    showExport: Boolean = false,
    exporting: Boolean = false,
    onExport: () -> Unit = {},
) {
    // onDismiss goes to both the sheet and the header's close button, so either way of closing
    // calls the same callback.
    RaceSheet(onDismiss = onDismiss) {
        // The title count comes from signups.size, so 3 signups give "报名人（3）". When showExport is
        // false, actions is null and the header gets no action slot.
        RaceSheetHeader(
            title = "报名人（${signups.size}）",
            onClose = onDismiss,
            actions = if (showExport) {
                {
                    // While exporting, the label has no clickable modifier, so onExport cannot
                    // fire again until the caller clears exporting.
                    if (exporting) {
                        RaceLabel("导出中…", color = RaceColors.mute,
                            style = RaceText.sans(13f, FontWeight.ExtraBold))
                    } else {
                        RaceLabel("导出名单", color = RaceColors.coral,
                            style = RaceText.sans(13f, FontWeight.ExtraBold),
                            modifier = Modifier.clickable(onClick = onExport))
                    }
                }
            } else null,
        )

        // The hint appears only for an empty list. In that case the forEach below draws no rows,
        // so the hint is the only body content.
        if (signups.isEmpty()) {
            RaceLabel("还没有人报名，快邀请搭子来吧",
                color = RaceColors.mute, style = RaceText.sans(12.5f),
                modifier = Modifier.padding(vertical = 16.dp))
        }

        // Rows follow list order. The weighted user area takes the leftover width, leaving the
        // review buttons at their natural size on the right.
        signups.forEach { s ->
            Row(
                modifier = Modifier.fillMaxWidth().lineBottom().padding(bottom = RaceDims.hairline).padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 用户行（点进主页）
                Row(
                    modifier = Modifier.weight(1f).clickable { onOpenProfile(s.uid) },
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RaceAvatar(s.avatarUrl, s.nickname, s.uid, 30.dp, 12f)
                    Column(modifier = Modifier.weight(1f)) {
                        // With a null nickname, the fallback uses the last four characters of the
                        // uid, so "u_98761234" becomes "搭子 1234". A uid shorter than four
                        // characters is shown whole.
                        RaceLabel(s.nickname ?: "搭子 ${s.uid.takeLast(4)}",
                            color = RaceColors.ink,
                            style = RaceText.sans(14.5f, FontWeight.Bold),
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The intro line is drawn only when it is non-null and not blank, so
                        // whitespace-only intros add nothing.
                        s.intro?.takeIf { it.isNotBlank() }?.let {
                            RaceLabel(it, style = RaceText.sans(11.5f), color = RaceColors.mute,
                                maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                    // 状态：待审核 Coral，已确认 Ok，其余 Mute
                    RaceChip(signupStatusLabel(s.status), when (s.status) {
                        "PENDING_REVIEW" -> RaceChipStyle.Coral
                        "CONFIRMED" -> RaceChipStyle.Ok
                        else -> RaceChipStyle.Mute
                    })
                }

                // 待审核：通过（实心墨）/ 拒绝（幽灵）
                if (showReview && s.status == "PENDING_REVIEW") {
                    // These buttons sit outside the clickable user area, so tapping them does not
                    // open the profile. Each one passes only the row's uid.
                    RaceButton("通过", onClick = { onApprove(s.uid) },
                        style = RaceButtonStyle.Ink,
                        compact = true)
                    RaceButton("拒绝", onClick = { onReject(s.uid) },
                        style = RaceButtonStyle.Ghost,
                        compact = true)
                }
            }
        }
    }
}
