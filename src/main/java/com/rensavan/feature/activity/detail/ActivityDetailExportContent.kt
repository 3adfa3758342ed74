/*
 * Renders the confirmation for exporting an activity's signup list inside a caller's ColumnScope.
 * It shows a title, a notice that the list holds names, ID numbers and phone numbers for insurance
 * and safety use only, and a row with cancel and export buttons. Both buttons set the shared
 * showExportConfirm flag to false. Export then asks the view model to build the file for
 * dto.title. When the model hands back bytes and a file name through onReady, they go to
 * SocialShare as an xlsx spreadsheet.
 */
package com.rensavan.feature.activity.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.share.social.SocialShare

/**
 * Only dto.title is read from dto, and share receives the finished file.
 */
internal class ActivityDetailExportContent(
    private val model: ActivityDetailViewModel,
    private val dto: ActivityItemDto,
    private val share: com.rensavan.feature.share.social.SocialShare,
    private val showExportConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        RaceLabel(
            text = "导出报名名单",
            color = RaceColors.ink,
            style = RaceText.heavy(22.0f, -0.01f),
        )
        RaceLabel(
            text = "名单包含报名人的姓名、身份证号和手机号，仅可用于本次活动的保险办理与安全管理，请妥善保管，不要外传。",
            modifier = Modifier.padding(top = 8.dp),
            color = RaceColors.body,
            style = RaceText.sans(13.5f, lh = 1.7f),
        )
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RaceButton(
                text = "取消",
                onClick = { showExportConfirm.value = false },
                modifier = Modifier.weight(1.0f),
                style = RaceButtonStyle.Ghost,
            )
            // With weights 1.0 and 1.5, this button gets three fifths of the width left after the
            // 8 dp gap.
            RaceButton(
                text = "导出",
                onClick = {
                    showExportConfirm.value = false
                    model.exportSignups(
                        title = dto.title,
                        onReady = { bytes, name ->
                            share.shareFileSystem(
                                bytes = bytes,
                                fileName = name,
                                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            )
                        },
                    )
                },
                modifier = Modifier.weight(1.5f),
                style = RaceButtonStyle.Ink,
            )
        }
    }
}
