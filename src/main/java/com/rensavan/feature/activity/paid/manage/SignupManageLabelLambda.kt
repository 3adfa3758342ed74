package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

/** 报名管理列表中的拒绝退款说明。 */
internal val signupManageRejectNote: @Composable LazyItemScope.() -> Unit = {
    RaceLabel(
        text =
            "拒绝后系统自动全额退款。活动开始前还没处理的，也会自动全额退。",
        modifier =
            Modifier.padding(
                start = RaceDims.page,
                top = 10.dp,
                end = RaceDims.page
            ),
        color = RaceColors.mute,
        style = RaceText.sans(11.5f, letterEm = 1.6f / 11.5f)
    )
}
