/*
 * Draws the header row of the optional intro and gear section. It shows a title label that takes
 * the row's spare width, then a "filled in" marker, then a chevron. The chevron's angle and spoken
 * description follow the expanded flag. All three read one snapshot of the UI state taken at the
 * start.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun RowScope.optionalLabelContent(uiState: State<ActivitySignupUiState>) {
    val ui = uiState.value
    RaceLabel(
        text = "补充自我介绍 / 装备说明（选填）",
        modifier = Modifier.weight(1f),
        color = RaceColors.ink,
        style = RaceText.sans(13.5f, FontWeight.Bold),
    )
    // The marker shows only while the section is collapsed and intro or gear holds non-whitespace
    // text, so hidden content is still signalled; gear of "  " alone shows nothing.
    if (!ui.optionalExpanded && (ui.intro.isNotBlank() || ui.gear.isNotBlank())) {
        RaceLabel(
            text = "已填写",
            color = RaceColors.mute,
            style = RaceText.sans(12f, FontWeight.Medium),
        )
    }
    // The chevron turns -90° when expanded and 90° when collapsed, and its contentDescription
    // switches between collapse and expand wording to match.
    Icon(
        imageVector = RaceIcons.chev,
        contentDescription = if (ui.optionalExpanded) "收起" else "展开",
        modifier = Modifier
            .size(15.dp)
            .rotate(if (ui.optionalExpanded) -90f else 90f),
        tint = RaceColors.mute,
    )
}
