/*
 * Shows a status chip with a fixed label, drawn in RaceChip's Ok style.
 */
package com.rensavan.feature.activity.paid.result

import androidx.compose.runtime.Composable
import com.rensavan.feature.activity.race.RaceChip
import com.rensavan.feature.activity.race.RaceChipStyle

@Composable
internal fun EnabledChip() {
    RaceChip(text = "已开启", style = RaceChipStyle.Ok)
}
