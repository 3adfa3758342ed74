package com.rensavan.feature.activity.paid.cancel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.race.RaceRowText

/** 释放提示行。 */
private val releaseNoteRow: @Composable RowScope.() -> Unit = {
    RaceRowText("取消后立刻释放，不能恢复")
}
