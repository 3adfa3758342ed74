/*
 * Fills a Row with RaceRowText showing a fixed notice and passes EnabledChip as its content.
 */
package com.rensavan.feature.activity.paid.result

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.activity.race.RaceRowText

/**
 * Private RowScope extension, so only a Row's content in this file can call it.
 */
@Composable
private fun RowScope.RaceRowEnabledContent() {
    RaceRowText("开始前 1 小时通知你") {
        EnabledChip()
    }
}
